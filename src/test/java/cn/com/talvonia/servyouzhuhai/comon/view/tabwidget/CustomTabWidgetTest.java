/*
 * Drives a CustomTabWidget hosted in a Robolectric activity through a tab tap, an adapter swap
 * without titles, and a drag in the tab dialog followed by recreation. Host builds the widget in
 * onCreate from order(), which reads the list TabItemPreferences keeps under "demo" and falls back
 * to NAMES. The adapter supplier builds one Page per tab in the same order, so tab index and page
 * index line up. start() must run first in every test, because tearDown destroys the controller it
 * sets. Each UI action is followed by idling the main looper so posted work runs before the
 * checks.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.tabwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.adapter.ViewPagerStateFragmentAdapter;
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.bean.TabItemBean;
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.preferences.TabItemPreferences;

import com.example.servyouappzhuhai.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A tab strip of seven pages (more than six, so its "more" entry shows) on a screen that keeps the tabs' order. */
@RunWith(RobolectricTestRunner.class)
public class CustomTabWidgetTest {
    /**
     * Default tab order when nothing is stored: the tap test relies on index 2, and the drag test
     * relies on indexes 0 and 1 trading places.
     */
    private static final String[] NAMES = {"申报", "发票", "缴税", "查询", "证明", "社保", "其他"};
    private ActivityController<Host> controller;

    public static class Host extends AppCompatActivity {
        CustomTabWidget tabs;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            tabs = new CustomTabWidget(this);
            setContentView(tabs);
            // The supplier calls order() again rather than reusing the list passed beside it, so
            // its pages follow whatever order is stored at the moment the supplier runs.
            tabs.setTabValue("demo", order(), () -> {
                List<Fragment> pages = new ArrayList<>();
                for (TabItemBean tab : order()) pages.add(Page.of(tab.getName()));
                return new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), pages);
            });
        }

        private static List<TabItemBean> order() {
            // A stored list takes precedence over NAMES, which is what lets the recreated activity
            // in the drag test come back with the dragged order.
            List<TabItemBean> stored = TabItemPreferences.getTabItemList("demo");
            if (stored != null) return stored;
            List<TabItemBean> tabs = new ArrayList<>();
            for (String name : NAMES) {
                TabItemBean tab = new TabItemBean();
                tab.setName(name);
                tabs.add(tab);
            }
            return tabs;
        }
    }

    public static class Page extends Fragment {
        static Page of(String name) {
            Page page = new Page();
            Bundle args = new Bundle();
            // The name travels in the arguments bundle, which the fragment manager keeps across
            // recreation, so onCreateView can show it without a field.
            args.putString("name", name);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            // The page's only view is this TextView, which page() casts and reads to tell which
            // page is on screen.
            text.setText(getArguments().getString("name"));
            return text;
        }
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private CustomTabWidget start() {
        // setup() takes the activity through create, start and resume, and the looper idle lets
        // the widget finish any posted layout before tests read tabs.
        controller = Robolectric.buildActivity(Host.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().tabs;
    }

    private static String title(CustomTabWidget widget, int index) {
        // Expects every tab to carry a TextView custom view, so it is only used on widgets built
        // with a title list.
        return ((TextView) widget.getTabLayout().getTabAt(index).getCustomView()).getText().toString();
    }

    private static String page(CustomTabWidget widget) {
        // Asks the adapter for the item at the pager's current position and reads its TextView;
        // this relies on the adapter handing back the fragment already showing, whose view exists.
        Fragment shown = (Fragment) widget.getViewPager().getAdapter().instantiateItem(widget.getViewPager(), widget.getViewPager().getCurrentItem());
        return ((TextView) shown.getView()).getText().toString();
    }

    @Test
    public void tabsShowAndATapSwitchesThePage() {
        CustomTabWidget widget = start();
        TabLayout tabs = widget.getTabLayout();
        assertEquals(NAMES.length, tabs.getTabCount());
        assertEquals("缴税", title(widget, 2));
        // The more entry is visible because NAMES holds more tabs than the widget shows without
        // it.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.more_layout).getVisibility());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // The tap above goes to the third tab view inside TabLayout's strip, its first child, so
        // the widget's own click handling runs; idling lets the page change and restyling finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, widget.getViewPager().getCurrentItem());
        assertEquals("缴税", page(widget));
        // The selected tab's text takes progress_main_color, which shows that the widget restyled
        // tab 2 when it was picked.
        assertEquals(widget.getResources().getColor(R.color.progress_main_color),
                ((TextView) tabs.getTabAt(2).getCustomView()).getCurrentTextColor());
    }

    @Test
    public void tabsWithoutTitlesKeepTheDefaultTabsAndSwitchPages() {
        CustomTabWidget widget = start();
        // With null titles the test checks only the pager and its page, not tab texts; select() on
        // tab 1 must move the pager to page 1.
        widget.setTabValue("plain", null, () -> new ViewPagerStateFragmentAdapter(controller.get().getSupportFragmentManager(),
                java.util.Arrays.asList(Page.of("甲"), Page.of("乙"))));
        widget.getTabLayout().getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, widget.getViewPager().getCurrentItem());
        assertEquals("乙", page(widget));
    }

    @Test
    public void tabsDraggedInTheDialogKeepTheirOrderAfterRecreation() {
        CustomTabWidget widget = start();
        // Clicking more_layout opens the dialog under the tag "tabItemDialog", which can be looked
        // up only after the idle lets the transaction commit.
        widget.findViewById(R.id.more_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tabItemDialog");
        RecyclerView rows = dialog.getView().findViewById(R.id.rv_tab_items);
        // Rows 0 and 1 hold the first two tabs, and their bounds set where the drag starts and
        // ends.
        View first = rows.getChildAt(0);
        View second = rows.getChildAt(1);

        long down = SystemClock.uptimeMillis();
        float x = first.getWidth() / 2f;
        // A second passes between ACTION_DOWN and the first move, so the touch is held in place on
        // the first row before dragging starts.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, first.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moves in 10 px steps with 20 ms idles, from 5 px below the first row's top to 5 px above
        // the second row's bottom; for rows spanning 0–100 and 100–200 that gives y = 5, 15 … 195,
        // twenty moves.
        for (int y = first.getTop() + 5; y <= second.getBottom() - 5; y += 10) {
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, second.getBottom() - 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tab strip already shows the swap while the dialog is still open, so the new order
        // reaches the widget during the drag or on release.
        assertEquals("发票", title(controller.get().tabs, 0));
        assertEquals("申报", title(controller.get().tabs, 1));

        // Tapping the row now at position 1, which holds the first name after the swap, must close
        // the dialog and select tab 1.
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("tabItemDialog"));
        assertEquals(1, controller.get().tabs.getViewPager().getCurrentItem());

        // recreate() builds a new Host whose order() reads the stored list, and the restored page
        // must still be the first name's page at index 1.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发票", title(controller.get().tabs, 0));
        assertEquals("申报", title(controller.get().tabs, 1));
        assertEquals("申报", page(controller.get().tabs));
    }
}
