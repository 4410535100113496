/*
 * Holder that the caller passes to DynamicUtil.setDynamicView to show blocks as tabs. DynamicUtil
 * keeps this same instance for later refreshes and writes the tapped tab back into it. After a
 * layout update, the grid therefore reopens on the tab last chosen.
 */
package cn.com.talvonia.dynamiclayout.bean;

import android.support.design.widget.TabLayout;

/**
 * 以标签页方式显示动态布局：每一块（DynamicLayoutBean）一个标签，容器中只显示选中标签的一块。
 * selectedPosition 为空时选中第一个标签；onTabSelectedListener 为空时不另行通知。
 */
public class DynamicTabLayoutInfoBean {
    private TabLayout tabLayout;
    /**
     * Boxed so that null can mean no choice.
     */
    private Integer selectedPosition;
    private TabLayout.OnTabSelectedListener onTabSelectedListener;

    public DynamicTabLayoutInfoBean(TabLayout tabLayout, Integer selectedPosition, TabLayout.OnTabSelectedListener onTabSelectedListener) {
        this.tabLayout = tabLayout;
        this.selectedPosition = selectedPosition;
        this.onTabSelectedListener = onTabSelectedListener;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public Integer getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(Integer selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public TabLayout.OnTabSelectedListener getOnTabSelectedListener() {
        return onTabSelectedListener;
    }
}
