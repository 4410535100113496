/*
 * Builds a dialog whose only button is cancel: initDialog inflates its layout, finds the title and
 * cancel views, and passes the view to the inherited createDialog. Both setCancelBtn overloads set
 * the text and store the listener, and bindAllListeners routes clicks to the inherited
 * onCancelClick between instrumentation calls. Ok-button methods are not overridden here, so they
 * keep whatever the base class does.
 */
package com.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.common.alertpop.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * type2对话框：有取消按钮
 */
public class DialogType2 extends DialogBase {
    /**
     * Null until initDialog runs; both setCancelBtn overloads and bindAllListeners dereference it.
     */
    private TextView mCancelTv;

    public DialogType2(Context context) {
        super(context);
    }

    @Override
    public void initDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_layout_type2, null);

        mTitleTv = view.findViewById(R.id.common_dialog_title_text);
        mCancelTv = view.findViewById(R.id.common_dialog_cancel_btn);

        // Called after the lookups so the fields are set before the dialog is built.
        createDialog(view);
    }

    @Override
    public void setCancelBtn(int resId, OnClickListener listener) {
        mCancelTv.setText(resId);
        setOnCancelClickListener(listener);
    }

    @Override
    public void setCancelBtn(CharSequence text, OnClickListener listener) {
        mCancelTv.setText(text);
        setOnCancelClickListener(listener);
    }

    @Override
    public void bindAllListeners() {
        mCancelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onCancelClick(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
