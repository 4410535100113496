package cn.lansatec;

import android.app.Dialog;

/**
 * Stand-in for the LansaTec liveness UI kit: a click on a button of a {@link LiveTimeOutDialog}.
 */
public interface DialogClickListener {
    void onDialogClick(Dialog dialog, int viewId);
}
