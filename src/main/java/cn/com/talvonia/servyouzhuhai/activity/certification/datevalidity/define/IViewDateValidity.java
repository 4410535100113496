/*
 * Declares what a date-validity screen offers its controller: dialogs, starting certification,
 * locking input, the birthday-check flag and the selected identity type. Field values are read
 * through getViewData using the TAG_ constants.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define;

import com.app.baseframework.base.mvp.define.IViewBase;

/**
 * 有效期页面显示基类
 */
public interface IViewDateValidity extends IViewBase {


    /**
     * These keys are passed to getViewData. Each has a distinct value from 1 to 6, so each selects
     * exactly one field.
     */
    public static final int TAG_NAME = 1;
    public static final int TAG_ID = 2;
    public static final int TAG_MOBILE = 3;
    public static final int TAG_EXPIRE = 4;
    public static final int TAG_SEX = 5;
    public static final int TAG_BORN = 6;

    void initView(String zjyxqzDate, String csrqDate);

    void showAliAskDialog();

    void startCert();

    void showFailureDialog(String msgString);

    void showGoSDKDialog(String msgString);

    void ShowAliDialog(String bizCode, String bizNo, String invokeUrl);

    /**
     * 获取页面上的数据
     */
    String getViewData(int viewTag);

    void showEditTextsEnnable();


    boolean isVerifyBirthDay();

    String getIdentityType();
}
