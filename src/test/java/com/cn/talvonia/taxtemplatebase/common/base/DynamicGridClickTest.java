/*
 * Starts the backend through BackendTestSupport and passes NetMethods.getNewDynamicView("") to
 * DynamicUtil.checkViewUpdate. It then has DynamicUtil lay the "GDhome" grid into a LinearLayout
 * that is a plain Activity's content. Tests find grid items by their visible label, click them,
 * and read the started intents from Robolectric shadows. One test builds the second-level screen
 * from the first click's intent and clicks inside it. The backend is stopped after every test.
 */
package com.cn.talvonia.taxtemplatebase.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talvonia.dynamiclayout.DynamicUtil;
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.comon.BackendTestSupport;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.cn.talvonia.taxtemplatebase.activity.SecondDynamicLayoutActivity;
import com.cn.talvonia.taxtemplatebase.webview.view.TaxX5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.AppBackend;

/**
 * Grid items of the dynamic layout served by the backend stand-in, clicked as on the home tab: the application's
 * click routing opens a second-level grid for an item with second-level data and the web screen for a page item;
 * an item that needs a login sends a logged-out user to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicGridClickTest {
    private AppBackend backend;
    private Activity host;
    private LinearLayout grid;

    @Before
    public void setUp() throws Exception {
        backend = BackendTestSupport.startBackend();
        DynamicUtil.checkViewUpdate(NetMethods.getNewDynamicView(""));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new LinearLayout(host);
        // Started intents are read from host's shadow, so the grid is created with host as its
        // context and set as its content.
        host.setContentView(grid);
        DynamicUtil.setDynamicView(host, "GDhome", grid);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void secondLevelItemOpensItsGridAndPageItemOpensWebScreen() {
        findText(grid, "查询服务").performClick();
        Intent second = shadowOf(host).getNextStartedActivity();
        assertEquals(SecondDynamicLayoutActivity.class.getName(), second.getComponent().getClassName());
        // The clicked label travels on as the second screen's title extra.
        assertEquals("查询服务", second.getStringExtra("secondGridTitle"));

        // The second screen is built from the exact intent the click produced, so it receives the
        // same extras.
        SecondDynamicLayoutActivity secondActivity = Robolectric.buildActivity(SecondDynamicLayoutActivity.class, second).setup().get();
        // The second screen's items are searched from its decor view, since the test holds no
        // reference to their container.
        findText(secondActivity.getWindow().getDecorView(), "发票查验").performClick();
        Intent web = shadowOf(secondActivity).getNextStartedActivity();
        assertEquals(TaxX5WebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://etax.tax-service.example/bsfwtweb/cx/fpcy.html", web.getStringExtra("url"));
        assertEquals("发票查验", web.getStringExtra("title"));
    }

    @Test
    public void itemNeedingLoginOpensLoginScreenWhileLoggedOut() {
        // Logs out only when logged in, so the test always starts logged out, whatever an earlier
        // test left in the UserInfoManager singleton.
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            UserInfoManager.getInstance().onLogout();
        }
        findText(grid, "我要申报").performClick();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /**
     * Returns the parent of the first TextView showing the text, because that item view is what
     * the tests click. When nothing matches, the test fails with the text as its message.
     */
    private static View findText(View view, String text) {
        View found = search(view, text);
        assertNotNull(text, found);
        return (View) found.getParent();
    }

    /**
     * Searches depth first with children in index order, so the first match in layout order wins.
     * contentEquals compares against any CharSequence the view holds.
     */
    private static View search(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = search(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
