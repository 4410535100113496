/*
 * Builds the app's alert dialog from dialog_talvonia_alert. The constructor picks the buttons and
 * cancelability from the type and wires both buttons. The setters chain by returning this, so a
 * screen can set text, style, behaviour and listeners in one expression before show(). Each button
 * click first dismisses the dialog when autoCancel holds, then calls its listener if one is set.
 * Subclasses such as CertificationDialog and SecurityCertDialog only pass a type and fill in text
 * and listeners.
 */
package cn.com.talvonia.servyouzhuhai.comon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.servyouappzhuhai.R;

/**
 * The app's standard alert: a message, an optional explain line and one or two buttons. The type picks the look:
 * 20481 (0x5001) one confirm button; 20482 (0x5002) one button, not cancellable; 20483 (0x5003) confirm and
 * cancel; 20484 (0x5004) one button for an error message. A button click dismisses the dialog unless
 * setAutoCancel(false) was called, then calls its listener.
 */
public class TalvoniaAlertDialog extends Dialog {

    public static final int TYPE_CONFIRM = 0x5001;
    public static final int TYPE_CONFIRM_NO_CANCEL = 0x5002;
    public static final int TYPE_TWO_BUTTONS = 0x5003;
    public static final int TYPE_ERROR = 0x5004;

    private final TextView tvContent;
    private final TextView tvExplain;
    private final TextView btnPositive;
    private final TextView btnNegtive;
    /**
     * true by default, so a click closes the dialog unless setAutoCancel(false) came first.
     */
    private boolean autoCancel = true;
    private OnTalvoniaDialogClick onTalvoniaDialogClick;
    private OnTalvoniaDialogCancelClick onTalvoniaDialogCancelClick;

    public TalvoniaAlertDialog(Context context, int type) {
        super(context, R.style.comon_alert_dialog);
        // The content view must be set before the findViewById calls, which search it.
        setContentView(R.layout.dialog_talvonia_alert);
        tvContent = findViewById(R.id.tv_talvonia_content);
        tvExplain = findViewById(R.id.tv_talvonia_explain);
        btnPositive = findViewById(R.id.btn_talvonia_positive);
        btnNegtive = findViewById(R.id.btn_talvonia_negtive);
        // Only TYPE_TWO_BUTTONS shows the cancel button, so TYPE_CONFIRM, TYPE_ERROR and any
        // unknown int look the same here.
        btnNegtive.setVisibility(type == TYPE_TWO_BUTTONS ? View.VISIBLE : View.GONE);
        // Only TYPE_CONFIRM_NO_CANCEL turns off back-press and outside-touch closing; for other
        // types the setNoCancelable and setNoCanceledOnTouchOutside methods do it.
        if (type == TYPE_CONFIRM_NO_CANCEL) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoCancel) {
                    // Dismissal comes before the listener, so the listener runs with the dialog
                    // already closed.
                    dismiss();
                }
                // Without a listener, a click only closes the dialog, or does nothing when
                // autoCancel is false.
                if (onTalvoniaDialogClick != null) {
                    onTalvoniaDialogClick.onClickPositive();
                }
            }
        });
        btnNegtive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoCancel) {
                    dismiss();
                }
                if (onTalvoniaDialogCancelClick != null) {
                    // The cancel button has its own listener, set by
                    // setOnTalvoniaDialogCancelClickListener.
                    onTalvoniaDialogCancelClick.onClickNegtive();
                }
            }
        });
    }

    public TalvoniaAlertDialog setContent(String content) {
        tvContent.setText(content);
        return this;
    }

    public TalvoniaAlertDialog setExplain(String explain) {
        tvExplain.setText(explain);
        // Null or empty text hides the explain line, and any other text shows it.
        tvExplain.setVisibility(explain == null || explain.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public TalvoniaAlertDialog setConfrimText(String text) {
        btnPositive.setText(text);
        return this;
    }

    public TalvoniaAlertDialog setCancelText(String text) {
        btnNegtive.setText(text);
        return this;
    }

    /**
     * Text colour and background of the cancel button.
     */
    public TalvoniaAlertDialog setCancelStyle(int colorRes, int drawableRes) {
        // colorRes must be a colour resource id, not a colour value, because it is resolved
        // through Resources.
        btnNegtive.setTextColor(getContext().getResources().getColor(colorRes));
        btnNegtive.setBackgroundResource(drawableRes);
        return this;
    }

    public TalvoniaAlertDialog setNoCancelable() {
        setCancelable(false);
        return this;
    }

    public TalvoniaAlertDialog setNoCanceledOnTouchOutside() {
        setCanceledOnTouchOutside(false);
        return this;
    }

    /**
     * false: the buttons leave the dialog open.
     */
    public TalvoniaAlertDialog setAutoCancel(boolean autoCancel) {
        // With false, a screen that wants the dialog gone must call dismiss itself, e.g. from its
        // listener.
        this.autoCancel = autoCancel;
        return this;
    }

    public TalvoniaAlertDialog setOnTalvoniaDialogClickListener(OnTalvoniaDialogClick listener) {
        this.onTalvoniaDialogClick = listener;
        return this;
    }

    public TalvoniaAlertDialog setOnTalvoniaDialogCancelClickListener(OnTalvoniaDialogCancelClick listener) {
        this.onTalvoniaDialogCancelClick = listener;
        return this;
    }

    public interface OnTalvoniaDialogClick {
        void onClickPositive();
    }

    public interface OnTalvoniaDialogCancelClick {
        void onClickNegtive();
    }
}
