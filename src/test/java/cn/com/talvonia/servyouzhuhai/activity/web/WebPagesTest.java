package cn.com.talvonia.servyouzhuhai.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.baseframework.R;
import com.app.baseframework.view.dialog.choosedialog.ChooseItemDialog;
import com.app.baseframework.web.WebNewActivity;
import com.app.baseframework.web.x5web.X5WebActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;
import cn.com.talvonia.servyouzhuhai.comon.interceptor.bean.TitleButtonBean;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import stub.backend.AppBackend;

/**
 * Web screens open a page with title bar, progress line, waiting view and more menu. X5 runs on its system WebView
 * fallback here, whose shadow records the loaded URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static final String ASSET_PAGE = "file:///android_asset/web/index.html";

    private <T extends X5WebActivity> T open(Class<T> cls, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
        // Stopping after start shows that the URL is loaded during create or start, before resume.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create().start();
        T activity = controller.get();
        // With no url extra the expected value is null, so this passes only if nothing was loaded.
        assertEquals(extras.getStringExtra("url"), shadowOf(page(activity)).getLastLoadedUrl());
        controller.postCreate(null).resume().visible();
        return activity;
    }

    private static WebView page(X5WebActivity activity) {
        // The cast throws ClassCastException if the wrapped view is not a system WebView.
        return (WebView) activity.webUtil.getWebView().getView();
    }

    @Test
    public void taxWebActivityShowsAssetPageWithTitleProgressAndMoreMenu() {
        TaxWebActivity activity = open(TaxWebActivity.class, new Intent().putExtra("url", ASSET_PAGE).putExtra("title", "办税服务"));
        WebView page = page(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_bar).getVisibility());
        assertEquals("办税服务", ((TextView) activity.findViewById(R.id.title_bar_text)).getText().toString());

        // At 40 the progress line and the waiting view are both shown; at 100 both are gone.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lineProgressView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_loading).getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.lineProgressView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());

        activity.findViewById(R.id.title_more_btn).performClick();
        // The more menu is a dialog fragment. Idling commits its transaction, so the tag lookup
        // below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's tag is ChooseItemDialog.class.toString(), not the class's simple name.
        ViewGroup items = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(ChooseItemDialog.class.toString()).getView().findViewById(R.id.choose_item_list);
        TextView refresh = (TextView) items.getChildAt(0);
        assertEquals("刷新", refresh.getText().toString());
        refresh.performClick();
        // A single reload shows that the refresh item reached the page.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void pagesLoadNoPlainHttpContentIntoSecurePages() {
        TaxWebActivity activity = open(TaxWebActivity.class, new Intent().putExtra("url", ASSET_PAGE));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page(activity).getSettings().getMixedContentMode());
    }

    @Test
    public void taxWebActivityFillsTitleFromPage() {
        // No title extra is given. With isAutoFillTitle set, the title the page reports fills the
        // title bar.
        TaxWebActivity activity = open(TaxWebActivity.class, new Intent().putExtra("url", ASSET_PAGE).putExtra("isAutoFillTitle", true));
        WebView page = page(activity);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "办税服务");
        assertEquals("办税服务", ((TextView) activity.findViewById(R.id.title_bar_text)).getText().toString());
    }

    @Test
    public void webNewActivityShowsBackendPage() throws Exception {
        // Sets up the backend inline, the way BackendTestSupport.startBackend does. initProConfigs
        // runs after setDomain so CONFIRM_TAXPAYER begins with the backend's domain, as asserted
        // below. The finally block stops the backend even when an assertion fails.
        AppBackend backend = AppBackend.start(0);
        LocalStorageUtil.setDomain(backend.getDomain());
        ConstantValue.initProConfigs();
        try {
            WebNewActivity activity = open(WebNewActivity.class, new Intent().putExtra("url", ConstantValue.CONFIRM_TAXPAYER).putExtra("title", "税务登记信息确认"));
            assertTrue(ConstantValue.CONFIRM_TAXPAYER.startsWith(backend.getDomain()));
            assertEquals("税务登记信息确认", ((TextView) activity.findViewById(R.id.title_bar_text)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.title_more_btn).getVisibility());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void taxWebActivityTitleButtonOpensItsPage() {
        // The TypeToken subclass keeps the generic list type, so Gson builds TitleButtonBean items
        // instead of maps.
        ArrayList<TitleButtonBean> buttons = new Gson().fromJson("[{\"name\":\"帮助\",\"url\":\"https://etax.example/help\"}]",
                new TypeToken<ArrayList<TitleButtonBean>>() { }.getType());
        TaxWebActivity activity = open(TaxWebActivity.class, new Intent().putExtra("url", ASSET_PAGE).putExtra("title", "申报")
                .putExtra("ACTIVITY_INTENT_TRANS_FIRST", buttons));
        ViewGroup rightBar = (ViewGroup) activity.findViewById(R.id.right_bar_btn);
        assertEquals(View.VISIBLE, rightBar.getVisibility());
        // One bean yields one button, the first child of the right bar.
        TextView help = (TextView) rightBar.getChildAt(0);
        assertEquals("帮助", help.getText().toString());
        help.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://etax.example/help", opened.getStringExtra("url"));
    }
}
