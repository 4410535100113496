/*
 * Logs a user in and picks the first of two identities with its company. It then opens
 * TaxWebActivity on a local asset page and calls the page's JavaScript bridge directly. The
 * signing SDK's native side is replaced by ShadowCinSignNative. Results come back as a javascript
 * URL that the WebView loads, naming the callback, so the test watches the last loaded URL for
 * each callback name.
 */
package cn.com.talvonia.servyouzhuhai.comon.interceptor.js;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.imps.NewSelectIdentityActivity;
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;

import com.app.baseframework.web.x5web.X5JavaScriptInterface;
import com.example.servyouappzhuhai.R;
import com.garnovia.sdk.ShadowCinSignNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A page of a person working for a company applies through the bridge for the company's certificate (SM3 digest of
 * the PIN, key, certificate on the signing SDK's device library) and then reads its status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCinSignNative.class, instrumentedPackages = "com.garnovia.cinlib")
public class SigningBridgeTest extends LoginTestSupport {

    @Test
    public void pageAppliesForTheCompanyCertificateThenReadsItsStatus() throws Exception {
        loginAsUser("zhangsan", "Abc12345");
        ActivityController<NewSelectIdentityActivity> select = Robolectric.buildActivity(NewSelectIdentityActivity.class).setup();
        RecyclerView list = select.get().findViewById(R.id.identity_recycler);
        // The list fills from a backend reply, so the test waits for both identities before laying
        // it out.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates child views only when laid out, so it is measured and laid out at
        // 480×800 by hand to make getChildAt(0) exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        select.get().findViewById(R.id.btn_select_company).performClick();
        idle();
        clickDialogPositive();
        waitUntil(() -> select.get().isFinishing());
        select.pause().stop().destroy();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxWebActivity.class)
                .putExtra("url", "file:///android_asset/web/index.html").putExtra("title", "开票");
        WebView page = (WebView) Robolectric.buildActivity(TaxWebActivity.class, intent).setup().get().webUtil.getWebView().getView();
        X5JavaScriptInterface bridge = (X5JavaScriptInterface) shadowOf(page).getJavascriptInterface("android");

        // The arguments are the callback name, the bridge method and a JSON parameter string; the
        // PIN given as toDigestData is what the method digests.
        bridge.callNative("cb_apply", "SMGCFApplyOrgCert", "{\"toDigestData\":\"135790\"}");
        waitUntil(() -> shadowOf(page).getLastLoadedUrl().contains("'cb_apply'"));
        String applied = shadowOf(page).getLastLoadedUrl();
        // The result JSON sits inside a JavaScript string literal, so its quotes arrive
        // backslash-escaped, and the call is expected to end with an empty last argument.
        assertTrue(applied, applied.contains("\\\"code\\\":\\\"0\\\"") && applied.contains("certBase64") && applied.endsWith("','')"));

        bridge.callNative("cb_status", "SMGCFCheckCertStatus", "{}");
        waitUntil(() -> shadowOf(page).getLastLoadedUrl().contains("'cb_status'"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("{\\\"status\\\":\\\"1\\\"}"));
    }
}
