/*
 * Runs a card-reading step inside a page screen. Showing the tips page also shows the read page
 * and creates the BLE reader, and the read button then starts a scan behind a loading dialog. The
 * reader's listener sends results back: success goes to the subclass through onCardRead, while
 * errors, Bluetooth being off and missing location all end in a message dialog. The reader is
 * shared state that showTipsPage creates and release clears, so startReading must only run after
 * showTipsPage.
 */
package cn.obdavio.sdk.wiiauth.base;

import android.Manifest;
import android.content.Intent;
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
        // The read page is built once and then reused, so its click listener is attached only
        // once.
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
        // The reader binds its service now, so it is connected by the time the button is tapped.
        openReader();
    }

    protected void startReading() {
        // The loading dialog is dismissed only by onError or onActivityGone; onSuccess leaves it
        // open for onCardRead to handle.
        LoadingDialog.create(this, CallbackRegistry.getInstance()).setMessage(getString(R.string.wa_cloud_decode_searching)).show();
        cardReader.start();
    }

    private void openReader() {
        // Repeated showTipsPage calls keep the same reader rather than creating another.
        if (cardReader == null) {
            cardReader = new BleCardReader(this, readerListener);
        }
    }

    private final BleCardReader.ReaderListener readerListener = new BleCardReader.ReaderListener() {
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
            // Every failure takes the same path: stop the loading dialog, put the text on the
            // page, then show a dialog.
            LoadingDialog.dismiss();
            readPage.setProgress(message);
            showMessageDialog(message, null, null, null, false, true);
        }

        @Override
        public void onBluetoothUnavailable() {
            // Bluetooth being off is reported as an ordinary error with its own text.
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
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reader receives only the request and result codes, not the data Intent.
        if (cardReader != null) cardReader.onActivityResult(requestCode, resultCode);
    }

    /** The answer to the reader's location request: reading goes on, or the user is told it needs it. */
    @Override
    public void checkPermissionsAndStart() {
        super.checkPermissionsAndStart();
        // Before showTipsPage, or after release, there is no reader, so only the base behaviour
        // runs.
        if (cardReader == null) return;
        // Both coarse and fine location must be held; lacking either one goes to
        // onLocationRequired and so to the error dialog.
        if (hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            cardReader.start();
        } else {
            readerListener.onLocationRequired();
        }
    }

    /** The card was read: its text and its photo (Base64 JPEG). */
    public abstract void onCardRead(BadgeInfo info, String photoBase64);

    @Override
    public void release() {
        super.release();
        if (cardReader != null) cardReader.release();
        // Cleared so that the next showTipsPage builds a new reader instead of reusing a released
        // one.
        cardReader = null;
    }
}
