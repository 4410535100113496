/*
 * Opens TaxWebActivity on a local asset page before each test and drives its JS bridge the way
 * page script does. It takes the "android" interface from the WebView shadow, calls callNative
 * with a callback id, type and JSON data, then idles the main looper. The reply is the last URL
 * loaded into the WebView, a javascript: call to SMGNativeJS.nativeCallback; answer splits it into
 * its quoted arguments and unescapes them. Index 0 is the callback id, 2 the result and 3 the
 * error, which is empty on success. Handlers that answer later, such as network, dialog and picker
 * calls, are driven step by step in their own tests.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.app.baseframework.web.WebNewActivity;
import com.app.baseframework.web.nativefunction.Camera;
import com.app.baseframework.web.x5web.X5JavaScriptInterface;
import com.cn.talvonia.taxtemplatebase.smgrouter.SMGRouterBox;
import com.cn.talvonia.taxtemplatebase.webview.view.TaxX5WebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import stub.backend.AppBackend;

/**
 * Each JS handler answers a call made as a page makes it: android.callNative(callbackId, type, data) → X5 request
 * listener → X5JSIManager/JSIManager → handler → SMGNativeJS.nativeCallback(...) loaded into the page.
 */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeHandlersTest {
    private TaxWebActivity activity;
    private WebView page;

    @Before
    public void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxWebActivity.class)
                .putExtra("url", "file:///android_asset/web/index.html").putExtra("title", "办税服务");
        activity = Robolectric.buildActivity(TaxWebActivity.class, intent).setup().get();
        // The platform WebView behind the activity's web utility. Its shadow records the
        // registered interfaces and the loaded URLs.
        page = (WebView) activity.webUtil.getWebView().getView();
    }

    /** Calls the bridge as the page does and returns the arguments of the nativeCallback the page gets back. */
    private String[] call(String type, String data) {
        // The callback id is "cb_" plus the type, so each answer names its call. The idle runs
        // whatever the handler posted to the main looper before the last URL is read.
        X5JavaScriptInterface bridge = (X5JavaScriptInterface) shadowOf(page).getJavascriptInterface("android");
        bridge.callNative("cb_" + type, type, data);
        shadowOf(Looper.getMainLooper()).idle();
        return answer();
    }

    /**
     * Fails with the URL as its message when the last load is not a nativeCallback, for example
     * when no handler answered.
     */
    private String[] answer() {
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:SMGNativeJS.nativeCallback('"));
        // Takes the text between the first "('" and the last "')" and splits it on "','". The -1
        // limit keeps trailing empty arguments, so an empty error still shows up as "". For
        // example, nativeCallback('cb_x','','{}','') gives four arguments, the last one empty.
        String[] args = url.substring(url.indexOf("('") + 2, url.lastIndexOf("')")).split("','", -1);
        for (int i = 0; i < args.length; i++) {
            args[i] = unescape(args[i]);
        }
        return args;
    }

    /** Reads a JS string literal's content as the page's script engine would. */
    private static String unescape(String literal) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            // ++i consumes the escape letter and i += 4 the hex digits, so the loop resumes after
            // the whole escape.
            char next = literal.charAt(++i);
            if (next == 'u') {
                sb.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            }
        }
        return sb.toString();
    }

    /**
     * For a successful call: the error argument must be empty, and the result is parsed as a JSON
     * object.
     */
    private static JSONObject json(String[] answer) throws Exception {
        assertEquals("", answer[3]);
        return new JSONObject(answer[2]);
    }

    @Test
    public void dataHandlersAnswerAtOnce() throws Exception {
        String[] version = call("nativeGetAppVersion", "{}");
        assertEquals("cb_nativeGetAppVersion", version[0]);
        assertTrue(json(version).has("versionCode"));
        assertTrue(json(call("getStatusBarHeight", "{}")).has("height"));
        // The app's own package name must report Y, and an uninstalled one N.
        assertEquals("Y", json(call("checkAppExist", "{\"packageName\":\"" + activity.getPackageName() + "\"}")).getString("isExist"));
        assertEquals("N", json(call("checkAppExist", "{\"packageName\":\"com.example.absent\"}")).getString("isExist"));
        assertEquals("N", json(call("getUserData", "{}")).getString("isLogin"));

        // Save, read, clear, read again: a cleared key reads back as an empty string value, not as
        // a missing field.
        call("nativeSaveData", "{\"key\":\"nsrsbh\",\"value\":\"91440101\"}");
        assertEquals("91440101", json(call("nativeGetData", "{\"key\":\"nsrsbh\"}")).getString("value"));
        call("nativeClearData", "{\"key\":\"nsrsbh\"}");
        assertEquals("", json(call("nativeGetData", "{\"key\":\"nsrsbh\"}")).getString("value"));

        call("nativeAnalytics", "{\"eventId\":\"h5_declare\",\"params\":{\"step\":\"1\"}}");
        // The analytics call must pass its event id on to MobclickAgent's recorded events.
        assertTrue(MobclickAgent.getRecordedEvents().toString().contains("h5_declare"));
    }

    @Test
    public void nativeCallsToPageFunctionsEachGetTheirOwnResult() {
        String[] results = new String[2];
        String[] callIds = new String[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            // Each callJsFun loads a javascript: URL whose first quoted argument is the call id.
            // The id is read right after each call, before the next one replaces the last loaded
            // URL.
            activity.webUtil.callJsFun("fn" + i, "", result -> results[n] = result);
            String url = shadowOf(page).getLastLoadedUrl();
            callIds[i] = url.substring(url.indexOf("('") + 2, url.indexOf("','"));
        }
        X5JavaScriptInterface bridge = (X5JavaScriptInterface) shadowOf(page).getJavascriptInterface("android");
        // Each jsCallback carries the id read for its own call. Each result must land in its own
        // slot, so the two pending calls do not share one callback.
        bridge.jsCallback(callIds[0], "first");
        bridge.jsCallback(callIds[1], "second");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first", results[0]);
        assertEquals("second", results[1]);
    }

    @Test
    public void handlerRefusesBadInput() throws Exception {
        // checkAppExist without packageName is refused with an empty result and an error code of
        // -1. An unknown type is refused the same way.
        String[] refused = call("checkAppExist", "{}");
        assertEquals("", refused[2]);
        assertEquals("-1", new JSONObject(refused[3]).getString("code"));
        String[] unknown = call("noSuchApi", "{}");
        assertEquals("-1", new JSONObject(unknown[3]).getString("code"));
    }

    @Test
    public void signingServiceIsReachedThroughTheRouter() throws Exception {
        // Even when the certificate service refuses, the answer still carries the original
        // callback id.
        String[] refused = call("SMGCFCheckCertStatus", "{}");
        assertEquals("cb_SMGCFCheckCertStatus", refused[0]);
        assertEquals("-1", new JSONObject(refused[3]).getString("code"));
        // a refused apply reaches the page as its error only, with no reply after it
        String[] failed = call("SMGCFApplyOrgCert", "{}");
        assertEquals("", new JSONObject(failed[2]).getString("code"));
        assertEquals("-1", new JSONObject(failed[3]).getString("code"));
    }

    @Test
    public void handlersHandOverToOtherScreens() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // The phone, browser and install hand-offs start from the application, so their intents
        // are read from the application's shadow. openView and nativeRouter start from the
        // activity and are read from its shadow.
        call("callPhone", "{\"phone\":\"12366\"}");
        assertEquals(Uri.parse("tel:12366"), shadowOf(activity.getApplication()).getNextStartedActivity().getData());
        call("webBrowser", "{\"url\":\"https://example.org/\"}");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        call("installApplication", "{\"url\":\"https://example.org/app.apk\"}");
        assertEquals(Uri.parse("https://example.org/app.apk"), shadowOf(activity.getApplication()).getNextStartedActivity().getData());
        // No app serves that action or package, so both calls answer with error code -1 and start
        // nothing.
        assertEquals("-1", new JSONObject(call("openOutWeb", "{\"action\":\"com.example.NO_APP\"}")[3]).getString("code"));
        assertEquals("-1", new JSONObject(call("openLocalApp", "{\"packageName\":\"com.example.absent\"}")[3]).getString("code"));

        call("openView", "{\"url\":\"https://example.org/next\",\"title\":\"下一页\"}");
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(TaxX5WebView.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/next", opened.getStringExtra("url"));

        // The route is registered just before use so that nativeRouter can resolve /web/new to
        // WebNewActivity.
        SMGRouterBox.Companion.getInstance().addRouter("SMGRouter", "/web/new", WebNewActivity.class);
        call("nativeRouter", "{\"path\":\"/web/new\"}");
        assertEquals(WebNewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void netRequestAnswersWithTheBackendsReply() throws Exception {
        // The backend's domain is stored before initProConfigs runs. The backend is stopped in
        // finally, so a failed wait does not leave it running.
        AppBackend backend = AppBackend.start(0);
        LocalStorageUtil.setDomain(backend.getDomain());
        ConstantValue.initProConfigs();
        try {
            X5JavaScriptInterface bridge = (X5JavaScriptInterface) shadowOf(page).getJavascriptInterface("android");
            bridge.callNative("cb_net", "netRequest", "{\"url\":\"" + backend.getDomain() + "/sy-app/domain/check\",\"method\":\"POST\",\"params\":{}}");
            long end = System.currentTimeMillis() + 10000;
            // netRequest answers later, so the loop takes turns idling the main looper and
            // sleeping. It stops once the cb_net callback is loaded or 10 s have passed; answer
            // then checks the prefix.
            while (!shadowOf(page).getLastLoadedUrl().contains("'cb_net'") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            String[] reply = answer();
            assertEquals("", reply[3]);
            // The reply is a JSON array whose first entry's service_pre is the backend's own
            // domain.
            assertEquals(backend.getDomain(), new JSONArray(reply[2]).getJSONObject(0).getString("service_pre"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void notificationAnswersWithPressedButton() throws Exception {
        X5JavaScriptInterface bridge = (X5JavaScriptInterface) shadowOf(page).getJavascriptInterface("android");
        // The dialog answers only once a button is pressed. One idle shows it, the positive button
        // is clicked, and a second idle delivers the callback with index 1.
        bridge.callNative("cb_confirm", "nativeNotification", "{\"type\":\"confirm\",\"message\":\"确认提交？\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", json(answer()).getString("index"));
    }

    @Test
    public void closeHandlersFinishThePage() {
        call("closeView", "{}");
        assertTrue(activity.isFinishing());
        // openPage builds a new activity into the fields, so navBar is checked on a screen that is
        // not already finishing.
        openPage();
        call("navBar", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerHandlersAnswerWithTheResult() throws Exception {
        // Each picker call starts an activity for a result. The test returns a result for that
        // started intent and idles, after which the callback carries what was picked.
        ShadowActivity shadow = shadowOf(activity);
        X5JavaScriptInterface bridge = (X5JavaScriptInterface) shadowOf(page).getJavascriptInterface("android");

        bridge.callNative("cb_camera", "camera", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result comes back as RESULT_OK with no data Intent. The expected answer is a content
        // URI built from the package name and Camera.getCameraPicpath().
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("content://" + activity.getPackageName() + Camera.getCameraPicpath(), answer()[2]);

        bridge.callNative("cb_getLocalCamera", "getLocalCamera", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        camera = shadow.getNextStartedActivityForResult().intent;
        // getLocalCamera answers with the picture's Base64, so a decodable JPEG is written at the
        // camera path before the result is delivered.
        writeJpeg(new File(Camera.getCameraPicpath()));
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cb_getLocalCamera", answer()[0]);
        // answer re-reads the last URL, so calling it twice sees the same callback.
        assertTrue(Base64.decode(answer()[2], Base64.DEFAULT).length > 0);

        File photo = new File(activity.getFilesDir(), "album.jpg");
        writeJpeg(photo);
        bridge.callNative("cb_photo", "photo", "{\"type\":\"album\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album result carries a file URI, and the answer gives that file's absolute path as a
        // content URI behind the package name.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("content://" + activity.getPackageName() + photo.getAbsolutePath(), answer()[2]);

        bridge.callNative("cb_getLocalPhoto", "getLocalPhoto", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cb_getLocalPhoto", answer()[0]);
        assertTrue(Base64.decode(answer()[2], Base64.DEFAULT).length > 0);

        bridge.callNative("cb_contact", "contact", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        pick = shadow.getNextStartedActivityForResult().intent;
        // Only the callback id is checked here, since the test puts no contact row behind the URI.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cb_contact", answer()[0]);
    }

    /**
     * NATIVE graphics mode gives real pixels and real PNG/JPEG encoding, which the QR scan,
     * compression and save steps all need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageHandlersWorkOnThePagesPicture() throws Exception {
        // Draws a 200×200 QR code pixel by pixel, black where the matrix bit is set, and sends it
        // as PNG Base64 without line breaks.
        BitMatrix matrix = new QRCodeWriter().encode("https://etax.example/scan?id=7", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        assertEquals("https://etax.example/scan?id=7", json(call("scanCode", "{\"base64\":\"" + base64 + "\"}")).getString("result"));
        // compressPhoto with maxWidth 100 must scale the 200-pixel image to 100 pixels wide. Its
        // result argument is raw Base64, not JSON.
        String compressed = call("compressPhoto", "{\"base64\":\"" + base64 + "\",\"quality\":30,\"maxWidth\":100}")[2];
        assertEquals(100, android.graphics.BitmapFactory.decodeByteArray(Base64.decode(compressed, 0), 0, Base64.decode(compressed, 0).length).getWidth());
        String saved = json(call("saveImageToGallery", "{\"base64\":\"" + base64 + "\"}")).getString("path");
        // The saved file must be exactly the PNG's size, so the bytes are written as given rather
        // than re-encoded.
        assertEquals(png.size(), new File(saved).length());
    }

    /**
     * Writes an 8×8 JPEG, creating parent folders first, so handlers that read the picture get
     * decodable bytes.
     */
    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
