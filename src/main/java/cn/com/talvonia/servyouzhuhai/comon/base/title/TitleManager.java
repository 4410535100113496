/*
 * Builds one title bar per TitleManager and keeps its views for later updates. Buttons are indexed
 * by menu name, which is how visibility, enabled state and replacement find them. The centre title
 * and the centre icon take turns being visible.
 */
package cn.com.talvonia.servyouzhuhai.comon.base.title;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws the title bar into a screen's title container (id view_container_title): left and right menu buttons,
 * a centre title or icon. A button carries its menu name as tag and the owner as click listener when the owner
 * is a View.OnClickListener, so a click reaches ITitleSetting.onMenuClick. Without a container every call does
 * nothing.
 */
public class TitleManager {

    /**
     * Null when the given view is not a ViewGroup, and every method below checks for that.
     */
    private final ViewGroup container;
    private LinearLayout leftMenus;
    private LinearLayout rightMenus;
    private TextView centerTitle;
    private ImageView centerIcon;
    /**
     * Menu name to button. A name appears at most once, because onAddMenu replaces any earlier
     * button of that name.
     */
    private final Map<String, View> menus = new LinkedHashMap<>();
    /**
     * Null when the owner is not a View.OnClickListener, so button clicks reach no one.
     */
    private final View.OnClickListener clickListener;

    private TitleManager(View container, ITitleSetting owner) {
        this.container = container instanceof ViewGroup ? (ViewGroup) container : null;
        this.clickListener = owner instanceof View.OnClickListener ? (View.OnClickListener) owner : null;
        if (this.container != null) {
            // Every call to obtain adds a new bar to the container, so each container should get
            // only one TitleManager.
            build(this.container.getContext());
        }
    }

    public static TitleManager obtain(View container, ITitleSetting owner) {
        return new TitleManager(container, owner);
    }

    /**
     * The bar is a FrameLayout with the left group at the start, the right group at the end, and
     * the title and icon stacked in the centre. Only one of the title and icon is visible at a
     * time.
     */
    private void build(Context context) {
        FrameLayout bar = new FrameLayout(context);
        leftMenus = new LinearLayout(context);
        leftMenus.setGravity(Gravity.CENTER_VERTICAL);
        rightMenus = new LinearLayout(context);
        rightMenus.setGravity(Gravity.CENTER_VERTICAL);
        centerTitle = new TextView(context);
        centerTitle.setTextColor(Color.WHITE);
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTitle.setSingleLine(true);
        centerIcon = new ImageView(context);
        centerIcon.setVisibility(View.GONE);
        // 48 dp is both the bar height and the height of each side group.
        int height = dp(context, 48);
        bar.addView(leftMenus, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.START | Gravity.CENTER_VERTICAL));
        bar.addView(centerTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        bar.addView(centerIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        bar.addView(rightMenus, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));
        // The bar is appended after whatever the container already holds.
        container.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private static int dp(Context context, int value) {
        // For example, 48 dp at density 2.0 gives 96 px. The float result is truncated toward zero
        // by the cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Adds a button: an icon (type IMG, groupId a drawable res) or a text (type TEXT, groupId a string res). The
     * icons are plain placeholder art, so the screen's close button (MENU_CLOSE) also carries the word 返回.
     */
    public void onAddMenu(int groupId, TitleDirect direct, TitleType type, String menuName) {
        if (container == null) {
            return;
        }
        Context context = container.getContext();
        TextView menu = new TextView(context);
        menu.setTextColor(Color.WHITE);
        menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        menu.setGravity(Gravity.CENTER);
        // For TEXT, groupId is a string resource. For any other type, it is drawn as an icon to
        // the left of the text.
        if (type == TitleType.TEXT) {
            menu.setText(groupId);
        } else {
            menu.setCompoundDrawablesWithIntrinsicBounds(groupId, 0, 0, 0);
            menu.setCompoundDrawablePadding(dp(context, 4));
            if ("MENU_CLOSE".equals(menuName)) {
                menu.setText("返回");
            }
        }
        int padding = dp(context, 12);
        menu.setPadding(padding, 0, padding, 0);
        menu.setTag(menuName);
        menu.setOnClickListener(clickListener);
        // Adding an existing name replaces the old button, removing it from whichever side holds
        // it. Adding MENU_CLOSE on the left and then on the right moves it to the right.
        View old = menus.remove(menuName);
        if (old != null) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        menus.put(menuName, menu);
        (direct == TitleDirect.RIGHT ? rightMenus : leftMenus)
                .addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The centre title: a String or CharSequence, or an Integer string res.
     */
    public void onSetTitle(Object title) {
        if (container == null) {
            return;
        }
        // An Integer is read as a string resource. Null shows an empty title, and any other object
        // is shown through String.valueOf.
        if (title instanceof Integer) {
            centerTitle.setText((Integer) title);
        } else {
            centerTitle.setText(title == null ? "" : String.valueOf(title));
        }
        centerTitle.setVisibility(View.VISIBLE);
        // The centre shows either text or an icon, never both.
        centerIcon.setVisibility(View.GONE);
    }

    public void onSetTitleIcon(int icon) {
        if (container == null) {
            return;
        }
        centerIcon.setImageResource(icon);
        centerIcon.setVisibility(View.VISIBLE);
        centerTitle.setVisibility(View.GONE);
    }

    public void onSetBgColor(int color) {
        if (container != null) {
            container.setBackgroundColor(color);
        }
    }

    /**
     * An unknown name is ignored. Using GONE lets the remaining buttons close up.
     */
    public void setVisible(String menuName, boolean visible) {
        View menu = menus.get(menuName);
        if (menu != null) {
            menu.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setEnabled(String menuName, boolean enable) {
        View menu = menus.get(menuName);
        if (menu != null) {
            menu.setEnabled(enable);
        }
    }
}
