/*
 * Drives SelectCompanyActivity, built on TaxBaseActivity, to check three things the base class
 * gives a screen: the title text drawn into the shared title container, a toast for a string
 * posted on the error tag while the screen is alive, and a close menu item that finishes it. The
 * user is logged in with no selected company before the screen is built. tearDown logs out so the
 * singleton's login state does not reach other tests.
 */
package cn.com.talvonia.servyouzhuhai.comon.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.selectcompany.imps.SelectCompanyActivity;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.PersonRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.example.servyouappzhuhai.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.util.Collections;

/**
 * A screen on TaxBaseActivity: the title bar drawn into its title container, the close menu finishing it, and
 * errors posted under EVENTBUS_ERROR shown as a toast while it lives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TaxBaseApplication.class)
public class TaxBaseActivityTest {

    @After
    public void tearDown() {
        UserInfoManager.getInstance().onLogout();
    }

    @Test
    public void titleBarCloseMenuAndErrorToast() {
        PersonRole role = new PersonRole();
        role.yhid = "U0001";
        role.yhm = "zhangsan";
        TaxCompanyBean company = new TaxCompanyBean();
        company.qybdid = "B0001";
        company.nsrmc = "珠海示例科技有限公司";
        company.shxydm = "91440400MA4UTEST1X";
        UserInfoManager.getInstance().onLogin(role, "tgc-1", Collections.singletonList(company), null);

        SelectCompanyActivity activity = Robolectric.buildActivity(SelectCompanyActivity.class).setup().get();
        ViewGroup title = activity.findViewById(cn.com.talvonia.dynamiclayout.R.id.view_container_title);
        assertNotNull(findText(title, activity.getString(R.string.title_choose_company)));

        EventBus.getDefault().post("网络异常", TaxBaseActivity.EVENT_ERROR);
        // Posting to the bus and clicking hand work to the main looper; idling it runs that work,
        // so the toast and the finish can be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());

        // The close item is found by its view tag inside the title container and is expected to be
        // a TextView.
        View close = title.findViewWithTag("MENU_CLOSE");
        assertEquals("返回", ((TextView) close).getText().toString());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text exactly. Returns
     * null when none matches, which the caller's assertNotNull turns into a failure.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
