/*
 * Subclass of the app's alert dialog that passes construction through unchanged and narrows
 * setContent's return type, so chained calls keep this subclass type.
 */
package com.cn.talvonia.taxtemplatebase.view;

import android.app.Activity;

/**
 * The template's alert, the same dialog as the app's TalvoniaAlertDialog.
 */
public class TalvoniaAlertDialog extends cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog {

    public TalvoniaAlertDialog(Activity activity, int type) {
        super(activity, type);
    }

    @Override
    public TalvoniaAlertDialog setContent(String content) {
        super.setContent(content);
        return this;
    }
}
