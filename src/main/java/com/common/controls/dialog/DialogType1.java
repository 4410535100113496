/*
 * Builds a dialog with a cancel button, an ok button and a divider between them, by inflating a
 * layout, looking up its views and passing the view to the inherited createDialog. The
 * setCancelBtn and setOkBtn overloads set button text and hand the listener to inherited setters.
 * bindAllListeners routes each button's click to the inherited onCancelClick or onOkClick. Each of
 * these needs initDialog to have run first, because the view fields stay null until it assigns
 * them.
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
 * type1对话框：有取消按钮，确认按钮以及中间分割线
 */
public class DialogType1 extends DialogBase {
    /**
     * Views looked up in initDialog; any setter called before that dereferences null.
     */
    private TextView mCancelTv;
    private TextView mOkTv;
    private View mMiddleDivider;

    public DialogType1(Context context) {
        super(context);
    }

    @Override
    public void initDialog() {
        // The null root means no parent layout params are applied to the root view here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_layout_type1, null);

        mTitleTv = view.findViewById(R.id.common_dialog_title_text);
        mCancelTv = view.findViewById(R.id.common_dialog_cancel_btn);
        mOkTv = view.findViewById(R.id.common_dialog_ok_btn);
        mMiddleDivider = view.findViewById(R.id.common_dialog_btn_middle_divider);

        // Runs only after every lookup, so the dialog is built with all fields already set.
        createDialog(view);
    }

    @Override
    public void setCancelBtn(int resId, OnClickListener listener) {
        // setText(int) resolves resId as a string resource, so an id that is not a string throws.
        mCancelTv.setText(resId);
        setOnCancelClickListener(listener);
    }

    @Override
    public void setCancelBtn(CharSequence text, OnClickListener listener) {
        mCancelTv.setText(text);
        setOnCancelClickListener(listener);
    }

    @Override
    public void setOkBtn(int resId, OnClickListener listener) {
        mOkTv.setText(resId);
        setOnOkClickListener(listener);
    }

    @Override
    public void setOkBtn(CharSequence text, OnClickListener listener) {
        mOkTv.setText(text);
        setOnOkClickListener(listener);
    }

    @Override
    public void bindAllListeners() {
        mCancelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enter and exit instrumentation calls surround the inherited handler so the click
                // is recorded around it.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onCancelClick(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mOkTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onOkClick(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void setOkBtnStyleType(int btnStyleType) {
        // One style type value drives background, text colour and divider visibility, so they stay
        // consistent.
        mOkTv.setBackgroundResource(DialogUtil.getOkBtnBgResId(btnStyleType));
        mOkTv.setTextColor(DialogUtil.getOkBtnTextColorValue(btnStyleType, mOkTv.getContext()));

        // GONE rather than INVISIBLE, so a hidden divider takes no layout space.
        mMiddleDivider.setVisibility(DialogUtil.isBtnMiddleDividerVisible(btnStyleType) ? View.VISIBLE : View.GONE);
    }

}
