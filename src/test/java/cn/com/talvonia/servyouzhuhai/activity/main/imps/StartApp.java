package cn.com.talvonia.servyouzhuhai.activity.main.imps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.comon.BackendTestSupport;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.AppBackend;

/**
 * The start command (README): starts the app with the backend stand-in, opens the launcher, prints the visible
 * texts of each tab and saves target/start.png (home tab).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Set in setUp and stopped in tearDown, so each test owns its own backend.
     */
    private AppBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup grid = activity.findViewById(com.example.servyouappzhuhai.R.id.my_app_layout);
        ViewGroup banner = activity.findViewById(com.example.servyouappzhuhai.R.id.div_home_banner);
        // The deadline is 10000 ms. The loop idles the looper and sleeps 20 ms so other threads
        // can deliver replies. A timeout exits silently, leaving the assertions to fail.
        long end = System.currentTimeMillis() + 10000;
        while ((grid.getChildCount() == 0 || banner.getChildCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> home = visibleTexts(activity.getWindow().getDecorView());
        System.out.println("home: " + home);
        // Saved before the assertions, so the image exists even when the home page is wrong.
        screenshot(activity.getWindow().getDecorView(), "target/start.png");
        assertTrue(home.contains("广东省电子税务局"));
        assertTrue(home.contains("我要申报"));
        assertTrue(home.contains("广东省电子税务局 移动办税"));
        assertTrue(home.contains("登录") && home.contains("更多"));

        TabLayout tabs = activity.findViewById(com.example.servyouappzhuhai.R.id.tl_main_tab);
        tabs.getTabAt(1).select();
        // A single idle suffices here, as these tab assertions need nothing that arrives later.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> tax = visibleTexts(activity.getWindow().getDecorView());
        System.out.println("tax: " + tax);
        assertTrue(tax.contains("企业业务"));
        assertTrue(tax.contains("消息"));
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> my = visibleTexts(activity.getWindow().getDecorView());
        System.out.println("my: " + my);
        assertTrue(my.contains("点击登录/注册"));
    }

    /**
     * Returns texts in depth-first view-tree order, with duplicates kept. A view that is not shown
     * contributes nothing, and neither do its children.
     */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible or not attached.
        // Returning here therefore prunes the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their text is collected too. Empty
        // texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * 720 by 1280 px is the configured 360 by 640 dp at xhdpi's factor of 2. measure and layout
     * force that size regardless of the window. PNG is lossless, so the quality value 100 has no
     * effect. The target directory must exist, or FileOutputStream throws.
     */
    private static void screenshot(View root, String file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
