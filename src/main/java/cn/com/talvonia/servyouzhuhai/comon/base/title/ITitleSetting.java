/*
 * Contract for a screen with a title bar. Buttons are addressed only by their String name, so
 * onMenuClick, onTitleButtonVisible and onTitleButtonEnabled must use the same name that was given
 * to onShowTitleButton.
 */
package cn.com.talvonia.servyouzhuhai.comon.base.title;

import android.support.annotation.DrawableRes;

import com.app.baseframework.util.activityswitch.AcFinishBean;

/**
 * What a screen with the app's title bar offers: menu buttons (named by a String that reaches onMenuClick), the
 * centre title or icon, the bar colour, and the default close action.
 */
public interface ITitleSetting {

    void onShowTitleButton(int groupId, TitleDirect direct, TitleType type, String menuName);

    void onShowCenterTitle(Object text);

    void onShowCenterIcon(@DrawableRes int icon);

    void onSetTitleColor(int color);

    void onMenuClick(String menuName);

    void onTitleButtonVisible(String menuName, boolean visible);

    void onTitleButtonEnabled(String menuName, boolean enable);

    void setDefaultCloseAction(AcFinishBean bean);
}
