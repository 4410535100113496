/*
 * Builds grids of entry items from layout blocks kept in preferences as JSON, and rebuilds them
 * when the server sends new blocks. setDynamicView picks the blocks whose layoutKey equals the
 * page key. It then either stacks one grid per block in the container or, with a TabLayout, makes
 * one tab per block and shows only the selected block's grid. Every container filled this way is
 * remembered weakly with its activity, key and tab info, so checkViewUpdate can store a new list
 * and replay setDynamicView for each one still showing. Layout resources and the click handler
 * come from DynamicEvent.
 */
package cn.com.talvonia.dynamiclayout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutBean;
import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean;
import cn.com.talvonia.dynamiclayout.bean.DynamicTabLayoutInfoBean;

import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.PreferencesUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 动态布局：按页面键从本地保存的布局列表（"dynamic_layout_list"）生成宫格，服务端下发新布局时保存并刷新已显示的页面。
 * 服务端应答：{"version":"...","layoutList":[DynamicLayoutBean...]}。
 */
public class DynamicUtil {
    /**
     * Preference key for the raw JSON array of layout blocks, written by checkViewUpdate and
     * parsed again on every setDynamicView.
     */
    public static final String KEY_DYNAMIC_LAYOUT_LIST = "dynamic_layout_list";
    public static final String KEY_DYNAMIC_LAYOUT_VERSION = "dynamic_layout_version";
    /**
     * Items per row used when numberInRow is missing, unparsable, zero or negative.
     */
    private static final int DEFAULT_NUMBER_IN_ROW = 4;

    /** 已显示动态布局的容器，布局更新后重新生成 */
    private static final Map<ViewGroup, ShownInfo> shownViews = new WeakHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Everything needed to replay setDynamicView for one container. The activity is held weakly so
     * a remembered container does not keep a closed screen alive, and tabInfo is the caller's own
     * object, whose selected position the tab listener updates.
     */
    private static class ShownInfo {
        WeakReference<Activity> activity;
        String key;
        DynamicTabLayoutInfoBean tabInfo;

        ShownInfo(Activity activity, String key, DynamicTabLayoutInfoBean tabInfo) {
            this.activity = new WeakReference<>(activity);
            this.key = key;
            this.tabInfo = tabInfo;
        }
    }

    public static void setDynamicView(Activity activity, String key, ViewGroup container) {
        setDynamicView(activity, key, container, null);
    }

    public static void setDynamicView(Activity activity, String key, ViewGroup container, DynamicTabLayoutInfoBean tabInfo) {
        if (activity == null || container == null) {
            return;
        }
        // Registered before building, so a container keeps being refreshed even if its key matches
        // no block yet; a later call for the same container replaces its entry.
        shownViews.put(container, new ShownInfo(activity, key, tabInfo));
        List<DynamicLayoutBean> layouts = getLayoutsByKey(key);
        // Old content is cleared on each call, which is what lets refreshShownViews call this
        // again on the same container.
        container.removeAllViews();
        // A tab info without a TabLayout is treated like none, and the blocks are stacked instead.
        if (tabInfo != null && tabInfo.getTabLayout() != null) {
            showTabs(activity, key, container, tabInfo, layouts);
        } else {
            for (DynamicLayoutBean layout : layouts) {
                container.addView(createGridView(activity, key, container, layout));
            }
        }
    }

    /**
     * 第二层宫格（SecondDynamicLayoutActivity）：把一块布局放进容器。
     */
    public static void setSecondView(Activity activity, ViewGroup container, DynamicLayoutBean layout) {
        // Not registered in shownViews, so a layout update never rebuilds this grid. The null key
        // makes createGridView use the default grid and item layouts unless layouts were set for a
        // null tag.
        container.removeAllViews();
        container.addView(createGridView(activity, null, container, layout));
    }

    /**
     * 保存服务端下发的布局（版本与列表），再刷新所有仍在显示的页面。应答为空或无法解析时保留原布局。
     */
    public static void checkViewUpdate(String response) {
        // Blank input, a non-object, or a missing or non-array layoutList returns before anything
        // is stored, so the previous layout stays in use.
        if (response == null || response.trim().isEmpty()) {
            return;
        }
        try {
            JsonElement element = JsonParser.parseString(response);
            if (!element.isJsonObject()) {
                return;
            }
            JsonObject object = element.getAsJsonObject();
            if (!object.has("layoutList") || !object.get("layoutList").isJsonArray()) {
                return;
            }
            // The array is stored as text and parsed only when read. The version is stored only
            // when present and not JSON null; otherwise the old version is kept.
            PreferencesUtil.putString(KEY_DYNAMIC_LAYOUT_LIST, object.get("layoutList").toString());
            if (object.has("version") && !object.get("version").isJsonNull()) {
                PreferencesUtil.putString(KEY_DYNAMIC_LAYOUT_VERSION, object.get("version").getAsString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        // Rebuilding touches views, so it runs inline on the main thread and is posted there from
        // any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshShownViews();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshShownViews();
                }
            });
        }
    }

    /**
     * Gives blank rather than null when no version has been stored.
     */
    public static String getLayoutVersion() {
        String version = PreferencesUtil.getString(KEY_DYNAMIC_LAYOUT_VERSION);
        return version == null ? "" : version;
    }

    private static void refreshShownViews() {
        // setDynamicView writes to shownViews during the loop, so the loop walks a copy of the
        // entries. Finished or collected activities are skipped but stay in the map until their
        // container is collected.
        for (Map.Entry<ViewGroup, ShownInfo> entry : new ArrayList<>(shownViews.entrySet())) {
            Activity activity = entry.getValue().activity.get();
            if (activity != null && !activity.isFinishing()) {
                setDynamicView(activity, entry.getValue().key, entry.getKey(), entry.getValue().tabInfo);
            }
        }
    }

    /**
     * Parses the stored JSON on every call; nothing stored or nothing parsed gives an empty list,
     * never null.
     */
    public static List<DynamicLayoutBean> getLayoutList() {
        List<DynamicLayoutBean> list = JsonUtil.getClazzByGson(PreferencesUtil.getString(KEY_DYNAMIC_LAYOUT_LIST), DynamicLayoutBean.class);
        return list == null ? new ArrayList<DynamicLayoutBean>() : list;
    }

    private static List<DynamicLayoutBean> getLayoutsByKey(String key) {
        List<DynamicLayoutBean> result = new ArrayList<>();
        for (DynamicLayoutBean layout : getLayoutList()) {
            // A null key matches no block; matches keep their stored order, which becomes the
            // order of the grids or tabs.
            if (key != null && key.equals(layout.getLayoutKey())) {
                result.add(layout);
            }
        }
        return result;
    }

    private static void showTabs(final Activity activity, final String key, final ViewGroup container,
                                 final DynamicTabLayoutInfoBean tabInfo, final List<DynamicLayoutBean> layouts) {
        // The same TabLayout is rebuilt on every refresh, so the previous listener is kept as a
        // view tag and removed first; otherwise each refresh would add another listener bound to
        // stale blocks.
        TabLayout tabLayout = tabInfo.getTabLayout();
        Object old = tabLayout.getTag(R.id.dynamic_tab_listener);
        if (old instanceof TabLayout.OnTabSelectedListener) {
            tabLayout.removeOnTabSelectedListener((TabLayout.OnTabSelectedListener) old);
        }
        tabLayout.removeAllTabs();
        // A null position means the first tab, and a position past the end also falls back to 0: a
        // saved 5 with 3 blocks shows tab 0.
        int selected = tabInfo.getSelectedPosition() == null ? 0 : tabInfo.getSelectedPosition();
        if (selected >= layouts.size()) {
            selected = 0;
        }
        for (int i = 0; i < layouts.size(); i++) {
            // Each block's title becomes its tab text, and the chosen tab is selected as it is
            // added.
            tabLayout.addTab(tabLayout.newTab().setText(layouts.get(i).getTitle()), i == selected);
        }
        // With no blocks there are no tabs and the container stays empty.
        if (!layouts.isEmpty()) {
            container.addView(createGridView(activity, key, container, layouts.get(selected)));
        }
        // Added only after the tabs exist, so selecting the initial tab does not reach it and the
        // first grid is not built twice.
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Writing the position back into tabInfo lets a refresh reopen the same tab; the
                // caller's own listener, if any, is told after the grid is swapped.
                tabInfo.setSelectedPosition(tab.getPosition());
                container.removeAllViews();
                container.addView(createGridView(activity, key, container, layouts.get(tab.getPosition())));
                if (tabInfo.getOnTabSelectedListener() != null) {
                    tabInfo.getOnTabSelectedListener().onTabSelected(tab);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tabInfo.getOnTabSelectedListener() != null) {
                    tabInfo.getOnTabSelectedListener().onTabUnselected(tab);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tabInfo.getOnTabSelectedListener() != null) {
                    tabInfo.getOnTabSelectedListener().onTabReselected(tab);
                }
            }
        };
        tabLayout.setTag(R.id.dynamic_tab_listener, listener);
        tabLayout.addOnTabSelectedListener(listener);
    }

    /**
     * Inflates the key's grid layout, which must contain a LinearLayout with id
     * dynamic_grid_content because rows are added to it unchecked; the title view is optional.
     */
    private static View createGridView(Activity activity, String key, ViewGroup parent, DynamicLayoutBean layout) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View gridView = inflater.inflate(DynamicEvent.getInstance().getGridViewResIdByTag(key), parent, false);
        TextView title = gridView.findViewById(R.id.dynamic_grid_title);
        if (title != null) {
            // Only layoutType 1 shows the title; every other value hides it.
            if (layout.getLayoutType() == 1) {
                title.setText(layout.getTitle());
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
        }
        LinearLayout content = gridView.findViewById(R.id.dynamic_grid_content);
        int numberInRow = DEFAULT_NUMBER_IN_ROW;
        try {
            // numberInRow arrives as text; null or non-numeric text throws NumberFormatException,
            // and the default of 4 stays.
            numberInRow = Integer.parseInt(layout.getNumberInRow());
        } catch (RuntimeException e) {
            // 未配置每行个数时按默认值排列
        }
        if (numberInRow <= 0) {
            numberInRow = DEFAULT_NUMBER_IN_ROW;
        }
        // Null items give a grid with no rows.
        List<DynamicLayoutContentBean> items = layout.getItems() == null ? new ArrayList<DynamicLayoutContentBean>() : layout.getItems();
        LinearLayout row = null;
        // Starts a new horizontal row every numberInRow items, and each item gets weight 1 of
        // weightSum numberInRow, so a short last row keeps items as wide as in full rows. With 7
        // items and 3 per row, rows begin at items 0, 3 and 6, and the last row holds one item at
        // a third of the width.
        for (int i = 0; i < items.size(); i++) {
            if (i % numberInRow == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(numberInRow);
                content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.addView(createItemView(inflater, key, row, items.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return gridView;
    }

    /**
     * Builds the item view from the key's item layout; the name view is optional.
     */
    private static View createItemView(LayoutInflater inflater, String key, ViewGroup row, final DynamicLayoutContentBean item) {
        View itemView = inflater.inflate(DynamicEvent.getInstance().getGridItemViewResIdByTag(key), row, false);
        TextView name = itemView.findViewById(R.id.dynamic_item_name);
        if (name != null) {
            name.setText(item.getItemName());
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the grid was built still
                // applies; its boolean result is not used here.
                IDynamicClickListener listener = DynamicEvent.getInstance().getDynamicClickListener();
                if (listener != null) {
                    listener.onClick(v, item);
                }
            }
        });
        return itemView;
    }
}
