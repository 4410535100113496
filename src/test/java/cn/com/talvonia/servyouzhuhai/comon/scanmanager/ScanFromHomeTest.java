/*
 * Opens the scan screen from the home tab's more menu and feeds it a QR code generated in the
 * test, either as an NV21 camera frame or as a PNG picked from the album. It then hands the scan
 * screen's result back to the home screen, which decides what to do with the text. The helpers
 * must run in order: openScanner records the home screen and the start request, showToCamera or
 * pickFromAlbum make the scan screen finish with its text, and returnToHome delivers that result
 * to the request. Each test then checks the activity started, the dialog shown or the records the
 * backend kept.
 */
package cn.com.talvonia.servyouzhuhai.comon.scanmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.main.imps.MainActivity;
import cn.com.talvonia.servyouzhuhai.activity.scansubmit.imps.NewScanSubmitActivity;
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.net.security.DefaultAES;
import cn.lansatec.ui.LiveTestSupport;
import cn.obdavio.sdk.wiiauth.DeviceEnvironment;
import cn.obdavio.sdk.wiiauth.WiiAuthService;
import cn.obdavio.sdk.wiiauth.WiiAuthTestSupport;
import cn.obdavio.sdk.wiiauth.activities.Auth66Activity;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;

import com.example.servyouappzhuhai.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvonia.configlibrary.OnlineConfigUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 扫一扫 from the home tab's more menu, with the backend stand-in: the scan screen decodes a QR code made here from
 * a camera frame or an album image, hands the text back to the home screen, and ScanResultManager offers it to the
 * scan interceptors before showing it; a photo-upload code opens the upload screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanFromHomeTest extends LoginTestSupport {

    /**
     * Null in tests that never open the scanner, which is why closeHome checks it.
     */
    private ActivityController<MainActivity> launcher;
    private MainActivity home;
    /**
     * The start-for-result request from home to the scan screen. returnToHome answers this same
     * intent, so home matches the result to its request.
     */
    private ShadowActivity.IntentForResult scanRequest;

    /**
     * Set only by the identity test; closeHome unbinds and stops the identity helpers only when it
     * is non-null.
     */
    private WiiAuthService identityService;
    private Intent identityBind;

    /**
     * The home screen leaves the (process-wide) event bus only when it is destroyed; the identity service is unbound
     * as the system does once its client has let it go, which takes its receiver off the process-wide broadcasts.
     */
    @After
    public void closeHome() throws Exception {
        if (launcher != null) {
            launcher.pause().stop().destroy();
        }
        if (identityService != null) {
            identityService.onUnbind(identityBind);
            WiiAuthTestSupport.stopStandIns();
        }
    }

    /** Starts the launcher and opens the scan screen from the home tab's more menu. */
    private ScanActivity openScanner() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before any screen starts, so the menu item goes straight to the
        // scan screen, as the check on the next started activity requires.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        home = launcher.get();
        home.findViewById(R.id.iv_title_more).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // Every item labelled 扫一扫 is clicked; the loop does not stop at the first match.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if ("扫一扫".contentEquals(((TextView) item.findViewById(R.id.tv_popup_name)).getText())) {
                item.performClick();
            }
        }
        scanRequest = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scanRequest.intent.getComponent().getClassName());
        // The scan screen is built from the very intent home asked for, so its result belongs to
        // that request.
        return Robolectric.buildActivity(ScanActivity.class, scanRequest.intent).setup().get();
    }

    /** The camera shows the code: the preview surface comes up and the camera delivers a frame of it. */
    private static void showToCamera(ScanActivity scan, String text) throws Exception {
        SurfaceView preview = scan.findViewById(R.id.sv_scan_preview);
        // The surface callbacks are called by hand, and the scan screen's camera is read from its
        // private field only after they have run.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the preview's own size, so one matrix cell maps to one luma byte.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luma plane followed by interleaved V and U at a quarter size
        // each, so it needs width×height×3/2 bytes; a 640×480 preview gives 307200 + 153600 =
        // 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame stays grey. The luma loop below then overwrites the
        // first width×height bytes.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and light ones 255, stored as the byte -1. Rows are y
                // and columns x, matching BitMatrix.get(x, y).
                nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** Picks an image from the album through the scan screen's 相册 button. */
    private static void pickFromAlbum(ScanActivity scan, Bitmap image) throws Exception {
        // The image goes to a real file because the pick result carries only a file Uri, which the
        // scan screen reads back.
        File file = new File(scan.getFilesDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan.getWindow().getDecorView().findViewWithTag("album").performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling lets the scan screen decode the picked image and either finish or show its
        // message.
        idle();
    }

    /** The scan screen has closed with its text; the system hands the result to the home screen. */
    private void returnToHome(ScanActivity scan) {
        assertTrue(scan.isFinishing());
        // The result code and data are copied from the finished scan screen onto the original
        // request, as the system would do.
        shadowOf(home).receiveResult(scanRequest.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
    }

    /** A 240 px image of the QR code of the text (UTF-8). */
    public static Bitmap qrImage(String text) throws Exception {
        // The UTF-8 hint lets text outside Latin-1, such as the Chinese label in the album test,
        // be encoded and read back unchanged.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // BitMatrix.get takes column then row, matching setPixel(x, y); dark modules become black
        // on white.
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return image;
    }

    @Test
    public void taxSiteLinkIsRewrittenByTheOnlineConfigAndOpensInTheWebScreen() throws Exception {
        ScanActivity scan = openScanner();
        // The frame is shown only once the rewrite rule is in the online-config cache, because the
        // expected address depends on that rule.
        waitUntil(() -> OnlineConfigUtils.Companion.getOnlineConfigCache().contains("replaceWithOldHost"));
        showToCamera(scan, "https://etax.guangdong.chinatax.gov.cn/bsfw/index.html?from=scan");
        returnToHome(scan);

        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(TaxWebActivity.class.getName(), web.getComponent().getClassName());
        // The host is replaced by the backend's domain, while the path and query are kept
        // unchanged.
        assertEquals(backend.getDomain() + "/bsfw/index.html?from=scan", web.getStringExtra("url"));
    }

    @Test
    public void linkOfAnotherHostBeginningWithTheTaxSiteIsNotTakenForIt() throws Exception {
        ScanActivity scan = openScanner();
        // This host only starts with the tax site's host and goes on with another domain, so no
        // rewrite applies and it opens with a plain ACTION_VIEW.
        String link = "https://etax.guangdong.chinatax.gov.cn.example.org/bsfw/index.html";
        showToCamera(scan, link);
        returnToHome(scan);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void certInfoCipherReadWithAnotherKeyGivesNoText() {
        DefaultAES aes = new DefaultAES();
        String cipher = aes.encrypt("{\"success\":true}", "0123456789ABCDEF");
        assertEquals("{\"success\":true}", aes.decrypt(cipher, "0123456789ABCDEF"));
        // Decrypting with another 16-character key yields null rather than text or an exception.
        assertNull(aes.decrypt(cipher, "FEDCBA9876543210"));
    }

    @Test
    @Config(instrumentedPackages = "cn.obdavio.sdk.wiiauth.WiiAuthService")
    public void scanToCertifyCodeRunsTheCtidCheckAndConfirmsTheEtaxLogin() throws Exception {
        loginAsUser("zhaoli", "Zhao12345");
        Application app = RuntimeEnvironment.getApplication();
        // a phone, with the identity platform's stand-in
        WiiAuthTestSupport.startApi();
        DeviceEnvironment.phone(app);
        identityBind = new Intent("android.intent.action.wiiauth.service").setPackage(app.getPackageName());
        identityService = Robolectric.setupService(WiiAuthService.class);
        // Registers the binder of the service built here as the answer to binding identityBind, so
        // the app connects to this instance; closeHome later unbinds it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(identityBind, new ComponentName(app, WiiAuthService.class),
                identityService.onBind(identityBind));

        ScanActivity scan = openScanner();
        showToCamera(scan, "https://etax.tax-service.example/static/djsl/login.html?hhid=HH0001");
        returnToHome(scan);
        // The dialog appears only after the backend answers the scanned code, so replies are
        // awaited first.
        waitForReplies();
        assertTrue(latestDialogText(), latestDialogText().contains(home.getString(R.string.cert_dynamic_warning)));
        clickDialogPositive();

        // the identity service opens the SDK's check of the person the e-tax site logs in; it runs behind the SDK's
        // licence step, liveness passes and the identity platform's stand-in checks the person
        Intent[] check = new Intent[1];
        // The started-activity queue is drained one intent at a time until one carrying
        // authRequestContent comes out. The array lets the lambda hand the found intent out,
        // because a local captured by a lambda must be effectively final.
        waitUntil(() -> (check[0] = shadowOf(app).getNextStartedActivity()) != null
                && check[0].hasExtra("authRequestContent"));
        AuthRequestContent request = check[0].getParcelableExtra("authRequestContent");
        assertEquals("11010519491231002X", request.getIdNum());
        Auth66Activity face = WiiAuthTestSupport.afterLicence(request, Auth66Activity.class);
        LiveTestSupport.passStartedRun(WiiAuthTestSupport.face());
        WiiAuthTestSupport.closeResult(face);
        waitForReplies();

        // The scan-login record is looked up by the hhid from the code; after the check it must
        // have a confirmed field and the zjlx value sent with it.
        JsonObject login = backend.find("scanLogins", "hhid", "HH0001");
        assertTrue(login.has("confirmed"));
        assertEquals("201", login.get("zjlx").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoUploadCodeOpensTheUploadScreenWhichSubmitsTheTakenPhotos() throws Exception {
        // Native graphics make the bitmaps really encode, so the two JPEGs differ and their bytes
        // can be compared with what the backend kept.
        ScanActivity scan = openScanner();
        showToCamera(scan, "https://etax.tax-service.example/static/scansubmit/index.html?uid=PZ0001");
        returnToHome(scan);
        NewScanSubmitActivity upload = next(home, NewScanSubmitActivity.class);
        View submit = upload.getWindow().getDecorView().findViewWithTag("submit");
        submit.performClick();
        // Submitting with no photos shows this toast and leaves the screen open.
        assertEquals(upload.getString(R.string.scan_submit_no_photo), ShadowToast.getTextOfLatestToast());

        GridView grid = upload.findViewById(R.id.upload_nine_gridView);
        byte[] first = takePhoto(upload, grid, Color.RED);
        byte[] second = takePhoto(upload, grid, Color.BLUE);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.tv_scansubmit_warning).getVisibility());
        assertFalse(java.util.Arrays.equals(first, second));

        // Long-pressing the first photo asks to delete it. Confirming leaves the second photo and
        // the add cell, hence two children.
        grid.getChildAt(0).performLongClick();
        clickDialogPositive();
        idle();
        assertEquals(2, grid.getChildCount());
        submit.performClick();
        waitForReplies();

        assertTrue(upload.isFinishing());
        JsonArray kept = backend.find("photoTasks", "uid", "PZ0001").getAsJsonArray("photos");
        assertEquals(1, kept.size());
        // Only the blue photo survives, byte for byte as the camera wrote it.
        assertArrayEquals(second, backend.getFile(kept.get(0).getAsString()));
    }

    /** Taps the add cell and takes a photo: the camera app writes a JPEG where the screen asked for it. */
    private static byte[] takePhoto(NewScanSubmitActivity upload, GridView grid, int color) throws Exception {
        idle();
        // The add cell is the grid's last child, after the photos taken so far; idling first lets
        // the grid lay out the current photos.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The screen names the output Uri in the capture intent. Writing the JPEG there and
        // returning RESULT_OK with no data is how a camera app answers such a request.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = upload.getContentResolver().openOutputStream(output)) {
            out.write(jpeg.toByteArray());
        }
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        return jpeg.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void plainTextFromTheAlbumIsShownInTheDialog() throws Exception {
        ScanActivity scan = openScanner();
        // The text is plain, not a link, so the home screen shows it in a dialog.
        pickFromAlbum(scan, qrImage("纳税人识别号：91440400MA4UTEST1X"));
        returnToHome(scan);
        assertTrue(latestDialogText(), latestDialogText().contains("纳税人识别号：91440400MA4UTEST1X"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumImageWithoutCodeGivesTheMessage() throws Exception {
        ScanActivity scan = openScanner();
        Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pickFromAlbum(scan, blank);
        // With no code found, the scan screen stays open and shows its message instead of
        // returning a result.
        assertFalse(scan.isFinishing());
        assertTrue(latestDialogText(), latestDialogText().contains("未识别到二维码"));
    }
}
