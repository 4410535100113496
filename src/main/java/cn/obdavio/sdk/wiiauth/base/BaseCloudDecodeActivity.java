package cn.obdavio.sdk.wiiauth.base;

import android.view.View;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.page.ReadIdCardBlePage;
import cn.obdavio.sdk.wiiauth.util.ble.BleCardReader;
import cn.obdavio.sdk.wiiauth.util.dkble.BadgeInfo;
import cn.obdavio.sdk.wiiauth.widget.dialog.CallbackRegistry;
import cn.obdavio.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

/**
 * A page screen that first reads the ID card on the BLE reader (through the cloud decode server),
 * then hands the card to onCardRead.
 */
public abstract class BaseCloudDecodeActivity extends BasePageActivity {
    protected ReadIdCardBlePage readPage;
    protected BleCardReader cardReader;

    @Override
    public void showTipsPage() {
        super.showTipsPage();
        if (readPage == null) {
            readPage = new ReadIdCardBlePage(this);
            readPage.setBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startReading();
                }
            });
        }
        showPage(readPage);
    }

    protected void startReading() {
        if (cardReader == null) {
            cardReader = new BleCardReader(this, new BleCardReader.ReaderListener() {
                @Override
                public void onSuccess(BadgeInfo info, String base64Photo) {
                    onCardRead(info, base64Photo);
                }

                @Override
                public void onProgress(String message) {
                    readPage.setProgress(message);
                }

                @Override
                public void onError(String message) {
                    LoadingDialog.dismiss();
                    readPage.setProgress(message);
                    showMessageDialog(message, null, null, null, false, true);
                }

                @Override
                public void onBluetoothUnavailable() {
                    onError(getString(R.string.wa_cloud_decode_ble_close));
                }

                @Override
                public void onActivityGone() {
                    LoadingDialog.dismiss();
                }

                @Override
                public void onLocationRequired() {
                    onError(getString(R.string.wa_location_required));
                }
            });
        }
        LoadingDialog.create(this, CallbackRegistry.getInstance()).setMessage(getString(R.string.wa_cloud_decode_searching)).show();
        cardReader.start();
    }

    @Override
    public void checkPermissionsAndStart() {
        super.checkPermissionsAndStart();
        if (cardReader != null) cardReader.start();
    }

    /** The card was read: its text and its photo (Base64 JPEG). */
    public abstract void onCardRead(BadgeInfo info, String photoBase64);

    @Override
    public void release() {
        super.release();
        if (cardReader != null) cardReader.release();
        cardReader = null;
    }
}
