/*
 * Runs GA modes 66/18/22 with a typed identity. Submitting the input page builds idInfo, liveness
 * starts once camera and storage are granted, and the base class then submits and shows the
 * result.
 */
package cn.obdavio.sdk.wiiauth.activities.ga_auth;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.IdInfoEntity;
import cn.obdavio.sdk.wiiauth.page.AuthResultPage;
import cn.obdavio.sdk.wiiauth.page.GaInputDataPage;

/**
 * GA modes 66/18/22 when the server needs the identity typed in: ID number, name and validity, then
 * liveness.
 */
public class GaAuthInputDataActivity extends GaAuthBaseActivity {
    @Override
    public void initPages() {
        super.initPages();
        stepView.setLabels(R.string.wa_label_input_info, R.string.wa_label_auth_result);
        stepView.setStates(10, 11);
    }

    @Override
    public void startAuth() {
        super.startAuth();
        GaInputDataPage page = new GaInputDataPage(this);
        page.keyboardHelper = keyboardHelper;
        page.setListener(new GaInputDataPage.InputDataListener() {
            @Override
            public void onDataSubmit(String idCard, String realName, String startTime, String endTime) {
                // Each submit replaces idInfo, so a second submit after a failed permission check
                // sends the latest values.
                idInfo = new IdInfoEntity();
                idInfo.setIdNum(idCard);
                idInfo.setFullName(realName);
                idInfo.setIdStartDate(startTime);
                idInfo.setIdEndDate(endTime);
                // Camera and storage become the needed set; if either is missing, both are
                // requested and checkPermissionsAndStart resumes liveness.
                if (checkPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    startLvdt();
                }
            }
        });
        showPage(page);
    }

    @Override
    public void onPageChanged(BasePage page) {
        // The result page swaps the two step states; every other page keeps the input step first.
        stepView.setStates(page instanceof AuthResultPage ? 11 : 10, page instanceof AuthResultPage ? 10 : 11);
    }
}
