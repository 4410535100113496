/*
 * Exercises identity selection for a person bound to two companies. secondCompanyChecked logs in,
 * builds the selection screen, waits until the adapter holds two companies, lays the RecyclerView
 * out by hand so rows exist as children, and clicks the second row. The first two tests confirm
 * through the button and the dialog, then check the company id stored in UserInfoManager; one of
 * them filters the list first. The last test covers the company list's authorize menu with no
 * login.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectidentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.selectcompany.imps.SelectCompanyActivity;
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.imps.NewSelectIdentityActivity;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;


import com.example.servyouappzhuhai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A user bound to two companies, logged in as a person, picks one of them as the identity to work under (also from
 * a filtered list); the company list's authorize menu without a login.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSelectIdentityActivityTest extends LoginTestSupport {

    /** The user's company list, with its second company (珠海示例贸易有限公司) checked. */
    private NewSelectIdentityActivity secondCompanyChecked() throws Exception {
        loginAsUser("zhangsan", "Abc12345");
        NewSelectIdentityActivity activity = Robolectric.buildActivity(NewSelectIdentityActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.identity_recycler);
        // The count comes from an asynchronous reply, so the list is empty until it is polled
        // here.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // RecyclerView creates child views only during layout. Without this measure and layout,
        // getChildAt(1) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        return activity;
    }

    @Test
    public void userWithSeveralCompaniesPicksOne() throws Exception {
        NewSelectIdentityActivity activity = secondCompanyChecked();
        activity.findViewById(R.id.btn_select_company).performClick();
        idle();
        assertTrue(latestDialogText().contains("珠海示例贸易有限公司"));
        clickDialogPositive();
        waitUntil(() -> activity.isFinishing());
        // The result code and the stored company id are both checked after the screen finishes.
        assertEquals(10008, shadowOf(activity).getResultCode());
        assertEquals("B0002", UserInfoManager.getInstance().onGetSelectedCompany().qybdid);
    }

    @Test
    public void checkedCompanyIsTheOneConfirmedAfterTheListIsFiltered() throws Exception {
        NewSelectIdentityActivity activity = secondCompanyChecked();
        // the search leaves only the checked company, now the first row
        type(activity.getWindow().getDecorView(), R.id.et_search, "贸易");
        activity.findViewById(R.id.btn_select_company).performClick();
        idle();
        assertTrue(latestDialogText().contains("珠海示例贸易有限公司"));
        clickDialogPositive();
        waitUntil(() -> activity.isFinishing());
        assertEquals("B0002", UserInfoManager.getInstance().onGetSelectedCompany().qybdid);
    }

    @Test
    public void authorizeOnTheCompanyListWithoutALoginGivesTheMenuBack() {
        SelectCompanyActivity activity = Robolectric.buildActivity(SelectCompanyActivity.class).setup().get();
        // Found by its tag, since the menu has no id to look it up by.
        View authorize = activity.getWindow().getDecorView().findViewWithTag("MENU_AUTHORIZE");
        authorize.performClick();
        idle();
        // Without a login the click must leave the menu enabled, so it can be tapped again.
        assertTrue(authorize.isEnabled());
    }
}
