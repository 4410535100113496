/*
 * Maps an ok-button style to a background drawable, a text color and whether the middle divider
 * shows. Only BTN_STYLE_HIGHLIGHT is tested, so any other value, say 5, gets the normal
 * background, the normal text color and a visible divider.
 */
package com.common.controls.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.common.alertpop.R;

/**
 * Ok-button styles of the common dialogs: {@link #BTN_STYLE_NORMAL} (plain text beside the cancel
 * button, divider between them) or {@link #BTN_STYLE_HIGHLIGHT} (filled button, no divider).
 */
public class DialogUtil {
    public static final int BTN_STYLE_NORMAL = 0;
    public static final int BTN_STYLE_HIGHLIGHT = 1;

    public static int getOkBtnBgResId(int btnStyleType) {
        return btnStyleType == BTN_STYLE_HIGHLIGHT ? R.drawable.common_dialog_btn_highlight_bg : R.drawable.common_dialog_btn_normal_bg;
    }

    /**
     * Returns a resolved color value, not a resource id, unlike getOkBtnBgResId.
     */
    public static int getOkBtnTextColorValue(int btnStyleType, Context context) {
        return ContextCompat.getColor(context, btnStyleType == BTN_STYLE_HIGHLIGHT
                ? R.color.common_dialog_btn_highlight_text : R.color.common_dialog_btn_normal_text);
    }

    public static boolean isBtnMiddleDividerVisible(int btnStyleType) {
        return btnStyleType != BTN_STYLE_HIGHLIGHT;
    }
}
