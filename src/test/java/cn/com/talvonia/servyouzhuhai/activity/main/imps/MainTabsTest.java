/*
 * Drives the launcher activity through its three tabs under Robolectric, using login and waiting
 * helpers inherited from LoginTestSupport. start() launches the activity and waits for the home
 * page to fill. tab() selects a tab by index (0 home, 1 tax, 2 my) and returns a snapshot of every
 * shown text, read through StartApp.visibleTexts. Login state lives in the UserInfoManager
 * singleton, so logging in before or after start() decides which account state the launcher
 * renders first. The tests assert on the text lists before and after a person or company login,
 * and after logout.
 */
package cn.com.talvonia.servyouzhuhai.activity.main.imps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.fragment.homepage.imps.StandardHomeFragment;

import com.example.servyouappzhuhai.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The launcher's three tabs as the app starts them, with the backend stand-in: the home tab's title, banner and
 * grid; the tax tab's company and personal pages; the my tab's account states and its logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabsTest extends LoginTestSupport {

    /**
     * Waits on both containers because they fill after launch rather than during it. Returning
     * earlier would let text assertions run against a half-built home page.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = launch();
        ViewGroup grid = activity.findViewById(R.id.my_app_layout);
        ViewGroup banner = activity.findViewById(R.id.div_home_banner);
        // Both views are looked up once, before the wait, so the condition keeps polling the same
        // instances. It holds only when each has at least one child.
        waitUntil(() -> grid.getChildCount() > 0 && banner.getChildCount() > 0);
        return activity;
    }

    /**
     * Tests depend on the tab order inside tl_main_tab. An index with no tab makes getTabAt return
     * null, and the select call then throws. The list is taken after waitForReplies, so texts that
     * arrive later are not in it.
     */
    private static List<String> tab(MainActivity activity, int index) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tl_main_tab)).getTabAt(index).select();
        waitForReplies();
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        // Printed so a failing containsAll can be compared with what the tab really showed.
        System.out.println("tab " + index + ": " + texts);
        return texts;
    }

    /**
     * Waits until the status is logged in and the login screen is finishing. Only then does a
     * launcher started afterwards render the company account from its first frame.
     */
    private static void loginAsCompany() throws Exception {
        LoginActivity login = loginOnCompanyForm("91440400MA4UTEST2Y", "shilimaoyi", "Maoyi12345");
        waitUntil(() -> UserInfoManager.getInstance().onGetLoginStatus() && login.isFinishing());
    }

    @Test
    public void startsOnTheHomeTab() throws Exception {
        MainActivity activity = start();
        List<String> home = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(home.contains("广东省电子税务局"));
        assertTrue(home.contains("广东省电子税务局 移动办税"));
        assertTrue(home.containsAll(java.util.Arrays.asList("常用功能", "我要申报", "发票业务", "便民服务", "税收法规")));
        assertTrue(activity.findViewById(R.id.iv_title_login).isShown());

        // a login while the home page's view is gone (the page kept) shows once the view is back
        StandardHomeFragment page = fragment(activity, StandardHomeFragment.class);
        // commitNow makes the detach finish synchronously, so the login below happens while the
        // page exists but has no view.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        loginAsUser("zhangsan", "Abc12345");
        // Lets the login's posted work run while the view is still gone.
        idle();
        // Re-attaching rebuilds the view, which must now show the logout title entry that replaces
        // iv_title_login.
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertTrue(activity.findViewById(R.id.tv_title_logout).isShown());
    }

    @Test
    public void taxTabPagesLoggedOutAndIn() throws Exception {
        MainActivity activity = start();
        List<String> loggedOut = tab(activity, 1);
        assertTrue(loggedOut.containsAll(java.util.Arrays.asList("企业业务", "个人业务", "您尚未登录，请前往登录")));

        loginAsUser("zhangsan", "Abc12345");
        // Runs the login's posted work before the tax tab is read again, so the page has switched
        // to the person view.
        idle();
        List<String> person = tab(activity, 1);
        assertTrue(person.contains("个人业务"));
        assertFalse(person.contains("企业业务"));
        assertTrue(person.contains("姓名：张三"));
    }

    @Test
    public void myTabLoggedOutThenPerson() throws Exception {
        MainActivity activity = start();
        List<String> loggedOut = tab(activity, 2);
        assertTrue(loggedOut.containsAll(java.util.Arrays.asList("点击登录/注册", "未登录")));

        loginAsUser("zhangsan", "Abc12345");
        // Unlike the tax test there is no idle() here; tab() itself waits for replies after
        // selecting.
        List<String> person = tab(activity, 2);
        assertTrue(person.containsAll(java.util.Arrays.asList("张三", "已登录")));

        // "企业绑定" opens the bundled entry's page with the login ticket
        activity.findViewById(R.id.bind_layout).performClick();
        // Takes the intent recorded by the click off Robolectric's started-activity queue. It is
        // null if the click started nothing, and the next line would then throw.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaxWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("企业绑定", page.getStringExtra("title"));
        // Only the prefix is checked, because the lt query value is the login ticket and differs
        // per login.
        assertTrue(page.getStringExtra("url").startsWith("file:///android_asset/web/index.html?lt="));
    }

    @Test
    public void companyAccountOnTheTaxAndMyTabs() throws Exception {
        // Logging in before start() means the launcher is built already logged in as the company.
        loginAsCompany();
        MainActivity activity = start();
        List<String> tax = tab(activity, 1);
        assertTrue(tax.contains("企业业务"));
        assertTrue(tax.contains("企业绑定/选择"));
        assertFalse(tax.contains("您尚未登录，请前往登录"));
        List<String> my = tab(activity, 2);
        assertTrue(my.contains("已登录"));
        assertTrue(my.contains("退出登录"));
    }

    @Test
    public void uncertifiedAccountConfirmsItsRealNameFromTheMyTab() throws Exception {
        loginAsCompany();
        MainActivity activity = start();
        assertTrue(tab(activity, 2).contains("未实名认证"));
        activity.findViewById(R.id.user_info_layout).performClick();
        // Polls for the dialog's type because it appears only after an asynchronous reply, not
        // directly on the click.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof cn.com.talvonia.servyouzhuhai.comon.view.CertificationedDialog);
        String text = latestDialogText();
        assertTrue(text.contains("您已完成实名认证") && text.contains("王芳"));

        // its validity entry hands the update the document's expiry and birth date
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_date_validity).performClick();
        // A one-element array lets the lambda store the intent it pops while the local stays
        // effectively final. Popping consumes the intent, so it must be kept rather than fetched
        // again.
        Intent[] update = new Intent[1];
        waitUntil(() -> (update[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("cn.com.talvonia.servyouzhuhai.activity.certification.certselect.CertSelectActivity",
                update[0].getComponent().getClassName());
        // The extras are compared as literal strings under the keys the update screen reads.
        assertEquals("2036-03-03", update[0].getStringExtra("ACTIVITY_INTENT_TRANS_FIRST"));
        assertEquals("1988-03-03", update[0].getStringExtra("ACTIVITY_INTENT_TRANS_SECOND"));
    }

    @Test
    public void logoutFromTheMyTab() throws Exception {
        MainActivity activity = start();
        loginAsUser("zhangsan", "Abc12345");
        tab(activity, 2);
        activity.findViewById(R.id.loginout_layout).performClick();
        // Confirms the logout dialog. The status check on the next line runs with no wait, so
        // logout takes effect on the click itself.
        clickDialogPositive();
        assertFalse(UserInfoManager.getInstance().onGetLoginStatus());
        assertTrue(tab(activity, 2).contains("点击登录/注册"));
        List<String> tax = tab(activity, 1);
        assertTrue(tax.containsAll(java.util.Arrays.asList("企业业务", "个人业务", "您尚未登录，请前往登录")));
        // Home is selected again to check that its title shows the login entry once more.
        tab(activity, 0);
        assertTrue(activity.findViewById(R.id.iv_title_login).isShown());
    }
}
