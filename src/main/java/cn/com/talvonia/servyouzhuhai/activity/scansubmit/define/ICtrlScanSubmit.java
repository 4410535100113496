/*
 * Controller contract the scan-submit screen calls for its photo list, its camera and album
 * results, and the upload.
 */
package cn.com.talvonia.servyouzhuhai.activity.scansubmit.define;

import android.content.Intent;

import cn.com.talvonia.servyouzhuhai.activity.scansubmit.bean.PhotoBean;

/**
 * 扫描图片提交界面的控制层。
 */
public interface ICtrlScanSubmit {

    /** 读取启动参数并显示图片列表 */
    void parserExtra(Intent intent);

    void sumbitPhotos();

    /** 新图片文件（拍照的输出）的路径 */
    String createUidPath();

    void deletePhoto(PhotoBean bean);

    /** 拍照（2305）与相册（2306）的结果 */
    void iActivityResult(int requestCode, int resultCode, Intent data);
}
