/*
 * A singleton that ties the scan flow together. onStartScan opens ScanActivity for a result, the
 * calling activity forwards its onActivityResult to onScanResult, and checkContent dispatches the
 * text. Dispatch asks the interceptors in registration order and stops at the first one that fits.
 * Without a taker, an http or https link goes to an ACTION_VIEW intent and other text appears in a
 * confirm dialog. The static decode methods hold the zxing work that ScanActivity shares.
 */
package cn.com.talvonia.servyouzhuhai.comon.scanmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.com.talvonia.servyouzhuhai.comon.scanmanager.interceptor.define.IScanInterceptor;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：启动应用内的扫码界面（首页"扫一扫"），并处理识别出的二维码内容：先交给已注册的扫码拦截器，
 * 没有拦截器处理时网址由手机浏览器打开，其余内容提示出来。
 */
public class ScanResultManager {

    /**
     * onScanResult acts only on results that carry this request code.
     */
    private static final int REQUEST_SCAN = 0x5C;

    /** the scan screen's result extra: the decoded text */
    static final String SCAN_RESULT = "SCAN_RESULT";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ScanResultManager instance;

    /**
     * A plain ArrayList with no locking, so register interceptors before scans run; adding the
     * same interceptor twice makes it asked twice.
     */
    private final List<IScanInterceptor> interceptors = new ArrayList<>();

    public static synchronized ScanResultManager getInstance() {
        if (instance == null) {
            instance = new ScanResultManager();
        }
        return instance;
    }

    public void addInterceptor(IScanInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Opens the scan screen (ScanActivity) for request 0x5C; showAlbum lets it offer the photo album. The decoded
     * text comes back to the activity's onActivityResult, which hands it to onScanResult.
     */
    public void onStartScan(Activity activity, boolean showAlbum, String scanType, String from) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("showAlbum", showAlbum);
        // scanType and from are passed along, but ScanActivity reads only showAlbum.
        intent.putExtra("scanType", scanType);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, REQUEST_SCAN);
    }

    /**
     * Checks the content of a finished scan (request 0x5C); other results are left alone.
     */
    public void onScanResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            checkContent(activity, data.getStringExtra(SCAN_RESULT));
        }
    }

    public void checkContent(Context context, String content) {
        for (IScanInterceptor interceptor : interceptors) {
            // An interceptor added earlier wins over a later one that also fits, and content can
            // be null when the extra is missing.
            if (interceptor.fit(content)) {
                interceptor.doAction(context, content);
                return;
            }
        }
        if (content != null && (content.startsWith("http://") || content.startsWith("https://"))) {
            // a link of a site that no interceptor takes opens in the phone's browser, not in the app's web view
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content)));
        } else {
            new TalvoniaAlertDialog(context, TalvoniaAlertDialog.TYPE_CONFIRM).setContent(content).show();
        }
    }

    /**
     * The text of the QR code in the image (zxing core, UTF-8); a ReaderException when it holds none.
     */
    public static String decode(Bitmap bitmap) throws ReaderException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1000 x 1000 image needs a 4,000,000-byte array.
        int[] pixels = new int[width * height];
        // The stride equals the width, so rows are copied back to back with no gaps.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * The text of the QR code in the luminance of an image or a camera frame; a ReaderException when it holds none.
     */
    public static String decode(LuminanceSource source) throws ReaderException {
        Map<DecodeHintType, Object> hints = new HashMap<>();
        // Tells zxing to read the code's bytes as UTF-8 text.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        // HybridBinarizer thresholds by local blocks, which copes with uneven light, and
        // QRCodeReader looks for a single QR code only.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
    }
}
