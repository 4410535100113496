/*
 * Opens the standard alert as a single button that back press and outside touches cannot close.
 */
package cn.com.talvonia.servyouzhuhai.comon.view;

import android.content.Context;

/**
 * Tells the user that the account's security check needs a certification step.
 */
public class SecurityCertDialog extends TalvoniaAlertDialog {

    public SecurityCertDialog(Context context) {
        super(context, TYPE_CONFIRM_NO_CANCEL);
    }
}
