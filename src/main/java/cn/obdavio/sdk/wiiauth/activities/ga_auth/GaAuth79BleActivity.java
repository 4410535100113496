/*
 * Runs GA modes 79/31. A read page drives a BleCardReader, a successful read turns the card into
 * idInfo, and liveness starts once camera and storage are granted. The permission answer means two
 * things here: before the card is read it answers the reader's location need, and after that it
 * answers liveness. release frees the reader and clears the field, so later permission answers
 * take the liveness path.
 */
package cn.obdavio.sdk.wiiauth.activities.ga_auth;

import android.Manifest;
import android.content.Intent;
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
    private ReadIdCardBlePage readPage;

    @Override
    public void initPages() {
        super.initPages();
        stepView.setLabels(R.string.wa_label_read_idcard, R.string.wa_label_capture_portrait);
        stepView.setStates(10, 11);
    }

    @Override
    public void startAuth() {
        super.startAuth();
        readPage = new ReadIdCardBlePage(this);
        readPage.setBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cardReader is assigned just below, before any tap can arrive.
                cardReader.start();
            }
        });
        showPage(readPage);
        // The reader binds its service now, so it is connected by the time the button is tapped.
        if (cardReader == null) {
            cardReader = new BleCardReader(this, new BleCardReader.ReaderListener() {
                @Override
                public void onSuccess(BadgeInfo info, String base64Photo) {
                    // The identity is set before the permission check, so checkPermissionsAndStart
                    // sees idInfo and takes the liveness path.
                    idInfo = ResultReporter.toIdInfo(info);
                    if (checkPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        startLvdt();
                    }
                }

                @Override
                public void onProgress(String message) {
                    readPage.setProgress(message);
                }

                @Override
                public void onError(String message) {
                    readPage.setProgress(message);
                }

                @Override
                public void onBluetoothUnavailable() {
                    readPage.setProgress(getString(R.string.wa_cloud_decode_ble_close));
                }

                @Override
                public void onActivityGone() {
                }

                @Override
                public void onLocationRequired() {
                    readPage.setProgress(getString(R.string.wa_location_required));
                }
            });
        }
    }

    /**
     * Before the card is read the answer is to the reader's location request: reading goes on, or
     * the user is told it needs it.
     */
    @Override
    public void checkPermissionsAndStart() {
        // Either condition passes the answer to the base: the card has already been read, or the
        // reader has been released.
        if (idInfo != null || cardReader == null) {
            super.checkPermissionsAndStart();
        } else if (hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            cardReader.start();
        } else {
            readPage.setProgress(getString(R.string.wa_location_required));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reader also gets every activity result, with the request code so it can match its
        // own.
        if (cardReader != null) cardReader.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onPageChanged(BasePage page) {
        // The read page marks the first step; any other page swaps the two states.
        stepView.setStates(page instanceof ReadIdCardBlePage ? 10 : 11, page instanceof ReadIdCardBlePage ? 11 : 10);
    }

    @Override
    public void release() {
        super.release();
        if (cardReader != null) cardReader.release();
        // Cleared so the null checks skip the reader and checkPermissionsAndStart takes the base
        // path.
        cardReader = null;
    }
}
