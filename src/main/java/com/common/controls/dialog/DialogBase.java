/*
 * Holds the shared Dialog, the title view and the button listeners of the common dialogs, while
 * subclasses own the layout and the buttons. Calls must come in order: the constructor first, then
 * initDialog(), which has to call createDialog() and set mTitleTv. Only after that may setTitle()
 * or show() run, because they use those fields directly. Subclasses route their button clicks to
 * onCancelClick or onOkClick.
 */
package com.common.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

/**
 * Base of the common alert dialogs: a subclass inflates its layout in {@link #initDialog()}, sets
 * {@link #mTitleTv} and hands the view to {@link #createDialog(View)}; button setters and
 * {@link #bindAllListeners()} follow. A button click runs its listener, then closes the dialog.
 */
public abstract class DialogBase {
    protected Context mContext;
    protected Dialog mDialog;
    protected TextView mTitleTv;
    private OnClickListener mCancelListener;
    private OnClickListener mOkListener;

    public DialogBase(Context context) {
        mContext = context;
    }

    public abstract void initDialog();

    public abstract void setCancelBtn(int resId, OnClickListener listener);

    public abstract void setCancelBtn(CharSequence text, OnClickListener listener);

    public abstract void bindAllListeners();

    /**
     * Types without an ok button ignore it.
     */
    public void setOkBtn(int resId, OnClickListener listener) {
    }

    public void setOkBtn(CharSequence text, OnClickListener listener) {
    }

    public void setOkBtnStyleType(int btnStyleType) {
    }

    protected void createDialog(View view) {
        mDialog = new Dialog(mContext);
        // The no-title feature must be requested before setContentView or the platform throws; it
        // keeps the system title bar off, so the layout's own title view is the only title.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
    }

    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setTitle(int resId) {
        mTitleTv.setText(resId);
    }

    protected void setOnCancelClickListener(OnClickListener listener) {
        mCancelListener = listener;
    }

    protected void setOnOkClickListener(OnClickListener listener) {
        mOkListener = listener;
    }

    /**
     * The listener runs first, while the dialog is still open, and the dialog closes even when no
     * listener was set.
     */
    protected void onCancelClick(View v) {
        if (mCancelListener != null) {
            mCancelListener.onClick(v);
        }
        dismiss();
    }

    protected void onOkClick(View v) {
        if (mOkListener != null) {
            mOkListener.onClick(v);
        }
        dismiss();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        // Guarded so that dismissing before createDialog() has run, or dismissing twice, does
        // nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
