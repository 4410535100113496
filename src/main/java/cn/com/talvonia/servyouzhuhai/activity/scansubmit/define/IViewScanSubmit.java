/*
 * View contract the scan-submit controller reports to: grid contents, progress, prompts, failures
 * and leaving.
 */
package cn.com.talvonia.servyouzhuhai.activity.scansubmit.define;

import java.util.List;

import cn.com.talvonia.servyouzhuhai.activity.scansubmit.bean.PhotoBean;

/**
 * 扫描图片提交界面。
 */
public interface IViewScanSubmit {

    void iShowGridView(List<PhotoBean> list);

    void iShowProgress(boolean isShow);

    /** 提示：字符串资源 id（Integer）或文字（String） */
    void iErrorPrompt(Object prompt);

    /** 回到上一个界面 */
    void iSwitchToFronPage();

    void showFailureDialog(String failureMsg);
}
