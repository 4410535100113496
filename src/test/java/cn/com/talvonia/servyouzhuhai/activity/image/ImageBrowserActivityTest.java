/*
 * Drives the image viewer end to end from a web page. A QR code PNG that encodes a link is served
 * by the in-process backend, and the page's JavaScript bridge asks the app to show it. The
 * resulting ImageBrowserActivity is started from the intent the page recorded. The test waits for
 * the download to reach the ImageView, then saves it through the long-press menu and compares the
 * file byte for byte with what was served. Finally it decodes the QR code through the same menu
 * and expects a view intent for the link. Native graphics mode makes the bitmap encoding and
 * decoding real.
 */
package cn.com.talvonia.servyouzhuhai.activity.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.scanmanager.ScanFromHomeTest;
import cn.com.talvonia.servyouzhuhai.comon.tools.FileSaveUtil;

import com.app.baseframework.web.x5web.X5JavaScriptInterface;
import com.example.servyouappzhuhai.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The image viewer as a web page opens it (the bridge's show-image call) on an image the backend stand-in serves:
 * it downloads and shows the image, saves it to the pictures folder and decodes the QR code in it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBrowserActivityTest extends LoginTestSupport {

    @Test
    public void pageOpensTheViewerWhichShowsSavesAndDecodesTheImage() throws Exception {
        String link = "https://etax.tax-service.example/bsfwtweb/notice.html";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so these exact bytes are what the save step must write back; the
        // quality argument of 100 has no effect on PNG.
        ScanFromHomeTest.qrImage(link).compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = backend.putFile("notice.png", png.toByteArray());

        Application app = RuntimeEnvironment.getApplication();
        TaxWebActivity page = Robolectric.buildActivity(TaxWebActivity.class, new Intent(app, TaxWebActivity.class)
                .putExtra("url", "file:///android_asset/web/index.html")).setup().get();
        // The bridge registered under the name android is called directly, with a callback name,
        // the method name showImage and a JSON argument carrying the served URL.
        WebView view = (WebView) page.webUtil.getWebView().getView();
        ((X5JavaScriptInterface) shadowOf(view).getJavascriptInterface("android"))
                .callNative("cb_showImage", "showImage", "{\"url\":\"" + url + "\"}");
        // Runs the main looper so the bridge call can start the viewer before next() reads the
        // started intent.
        idle();
        ImageBrowserActivity viewer = next(page, ImageBrowserActivity.class);
        ImageView image = viewer.findViewById(R.id.iv_image);
        // The image arrives from the transport's threads, so the drawable is polled rather than
        // read at once.
        waitUntil(() -> image.getDrawable() != null);

        // Each menu action needs its own long press, since the buttons are looked up in the latest
        // popup window shown.
        image.performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_save_image).performClick();
        File saved = new File(FileSaveUtil.getPath(viewer, Environment.DIRECTORY_PICTURES), "notice.png");
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved.toPath()));

        image.performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_parser_qr_code).performClick();
        Intent opened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }
}
