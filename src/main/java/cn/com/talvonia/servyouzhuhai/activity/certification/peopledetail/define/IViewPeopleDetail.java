/*
 * View contract that the people-detail controller reads input from and drives with dialogs and
 * field states.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define;

import com.app.baseframework.base.mvp.define.IViewBase;

public interface IViewPeopleDetail extends IViewBase {
    /**
     * Keys for getViewData.
     */
    int TAG_NAME = 0x01;
    int TAG_ID = 0x02;
    int TAG_EXPIRE = 0x03;
    int TAG_SEX = 0x04;
    /**
     * The keys are the distinct values 1 to 5, so a new key needs a value not already used here.
     */
    int TAG_BORN = 0x05;

    boolean isVerifyBirthDay();

    boolean checkPeopledetailName(String name);

    void ShowAliDialog(String bizCode, String bizNo, String invokeUrl);

    String getIdentityType();

    void showGoSDKDialog(String message);

    String getViewData(int tag);

    void startCert();

    void showAliAskDialog();

    void showEditTextsEnnable();

    void showFailureDialog(String message);

    //判断身份证类别
    boolean isIdentityCard();


}
