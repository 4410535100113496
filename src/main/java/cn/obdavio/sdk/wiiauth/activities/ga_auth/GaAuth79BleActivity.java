package cn.obdavio.sdk.wiiauth.activities.ga_auth;

import android.view.View;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.page.AuthResultPage;
import cn.obdavio.sdk.wiiauth.page.ReadIdCardBlePage;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.util.ble.BleCardReader;
import cn.obdavio.sdk.wiiauth.util.dkble.BadgeInfo;

/**
 * GA modes 79/31: reads the ID card on the BLE reader, then liveness.
 */
public class GaAuth79BleActivity extends GaAuthBaseActivity {
    private BleCardReader cardReader;
    @Override
    public void initPages() {
        super.initPages();
        stepView.setLabels(R.string.wa_label_read_idcard, R.string.wa_label_capture_portrait);
        stepView.setStates(10, 11);
    }

    @Override
    public void startAuth() {
        super.startAuth();
        final ReadIdCardBlePage page = new ReadIdCardBlePage(this);
        page.setBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardReader == null) {
                    cardReader = new BleCardReader(GaAuth79BleActivity.this, new BleCardReader.ReaderListener() {
                        @Override
                        public void onSuccess(BadgeInfo info, String base64Photo) {
                            idInfo = ResultReporter.toIdInfo(info);
                            if (checkPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                startLvdt();
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            page.setProgress(message);
                        }

                        @Override
                        public void onError(String message) {
                            page.setProgress(message);
                        }

                        @Override
                        public void onBluetoothUnavailable() {
                            page.setProgress(getString(R.string.wa_cloud_decode_ble_close));
                        }

                        @Override
                        public void onActivityGone() {
                        }

                        @Override
                        public void onLocationRequired() {
                            page.setProgress(getString(R.string.wa_location_required));
                        }
                    });
                }
                cardReader.start();
            }
        });
        showPage(page);
    }

    @Override
    public void onPageChanged(BasePage page) {
        stepView.setStates(page instanceof ReadIdCardBlePage ? 10 : 11, page instanceof ReadIdCardBlePage ? 11 : 10);
    }

    @Override
    public void release() {
        super.release();
        if (cardReader != null) cardReader.release();
        cardReader = null;
    }
}
