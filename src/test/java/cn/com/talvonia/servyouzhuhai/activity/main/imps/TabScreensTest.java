/*
 * Checks screens reached from the launcher tabs. Each screen is built from the intent the previous
 * screen recorded as started, after asserting that the intent names the expected class, and every
 * controller is kept so @After can tear it down. Tests log in through inherited helpers, click
 * views, then wait for asynchronous results such as the tax tab's badge, message rows, toasts or
 * dialog text. The about test edits the inherited backend's data between two update checks to flip
 * their outcome.
 */
package cn.com.talvonia.servyouzhuhai.activity.main.imps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.about.imps.AboutActivity;
import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.message.MessageActivity;
import cn.com.talvonia.servyouzhuhai.activity.search.imps.SearchMainActivity;
import cn.com.talvonia.smgpush.SMGPushManager;

import com.cn.talvonia.taxtemplatebase.webview.view.TaxX5WebView;
import com.example.servyouappzhuhai.R;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Screens reached from the launcher's tabs with the backend stand-in: the message centre and the tax tab's badge,
 * about and the update check on the my tab, and the home tab's search over the app grid.
 */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest extends LoginTestSupport {

    /** Screens that register on the (process-wide) event bus, destroyed after each test. */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Tears screens down in the order they were opened. pause() assumes each one was resumed,
     * which setup() guarantees.
     */
    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Checking the component first turns a wrong navigation into a clear failure instead of
     * building a different screen. A null intent throws on getComponent.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private MainActivity launcher() {
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Reads adapter items, not row views, so no layout is needed. Each row is the item's
     * String.valueOf. A missing adapter yields an empty list rather than throwing.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }

    @Test
    public void messagesAreListedAndCountedOnTheTaxTabAndAPushOpensItsMessage() throws Exception {
        loginAsUser("zhangsan", "Abc12345");
        MainActivity main = launcher();
        TextView badge = main.findViewById(R.id.iv_prompt);
        // The badge becomes visible once the count arrives. Its value 2 matches the two rows
        // listed below.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        main.findViewById(R.id.iv_message).performClick();
        MessageActivity messages = open(MessageActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = messages.findViewById(R.id.lv_message);
        waitUntil(() -> rows(list).size() == 2);
        assertTrue(rows(list).get(0).startsWith("申报提醒"));
        // In list mode the single-message content view is hidden.
        assertEquals(View.GONE, messages.findViewById(R.id.tv_message_content).getVisibility());

        UMessage push = new UMessage();
        // The custom payload names message M0002. The click starts the screen from the application
        // context, so its intent is read from the application's shadow rather than from main's.
        push.custom = "{\"type\":\"tx\",\"data\":\"M0002\"}";
        SMGPushManager.INSTANCE.onNotificationClick(RuntimeEnvironment.getApplication(), push);
        MessageActivity pushed = open(MessageActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView content = pushed.findViewById(R.id.tv_message_content);
        waitUntil(() -> content.getText().toString().contains("您有一笔税款待缴纳。"));
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateCheckComparesIt() throws Exception {
        MainActivity main = launcher();
        ((TabLayout) main.findViewById(R.id.tl_main_tab)).getTabAt(2).select();
        main.findViewById(R.id.about_layout).performClick();
        AboutActivity about = open(AboutActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        main.findViewById(R.id.update_layout).performClick();
        // The backend's current version matches the app's V1.0, so the first check only toasts.
        waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Raising the backend's version to 1.1 makes the second check open the update dialog
        // naming V1.1.
        backend.getData().getAsJsonObject("appVersion").addProperty("version", "1.1");
        main.findViewById(R.id.update_layout).performClick();
        waitUntil(() -> latestDialogText().contains("发现新版本 V1.1，是否更新？"));
    }

    @Test
    public void searchFindsAGridItemByPartOfItsNameOpensItAndKeepsTheTerm() throws Exception {
        MainActivity main = launcher();
        ViewGroup grid = main.findViewById(R.id.my_app_layout);
        waitUntil(() -> grid.getChildCount() > 0);
        main.findViewById(R.id.iv_title_more).performClick();
        // The more button opens a popup window. Its first child is the entry that opens search.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
        SearchMainActivity search = open(SearchMainActivity.class, shadowOf(main).getNextStartedActivity());

        search.findViewById(R.id.btn_search_main).performClick();
        // An empty term only toasts and lists nothing.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        // The part term 查验 matches exactly one grid item, shown as the single row.
        type(search.getWindow().getDecorView(), R.id.et_search_main, "查验");
        search.findViewById(R.id.btn_search_main).performClick();
        ListView list = search.findViewById(R.id.lv_search_main);
        assertEquals("[发票查验]", rows(list).toString());
        // The row view is built fresh from the adapter, since the list has not been laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(TaxX5WebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://etax.tax-service.example/bsfwtweb/cx/fpcy.html", web.getStringExtra("url"));

        // A new search screen shows the history label and the term kept from the earlier search.
        SearchMainActivity again = open(SearchMainActivity.class, new Intent(main, SearchMainActivity.class));
        assertEquals("搜索历史", ((TextView) again.findViewById(R.id.tv_search_label)).getText().toString());
        assertEquals("[查验]", rows(again.findViewById(R.id.lv_search_main)).toString());
    }
}
