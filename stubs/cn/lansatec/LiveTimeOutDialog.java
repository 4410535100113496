package cn.lansatec;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stand-in for the LansaTec liveness UI kit's time-out dialog: shows the given layout, not
 * cancellable; a click on any clickable view of it goes to the listener with that view's id.
 */
public class LiveTimeOutDialog extends Dialog {
    private final View contentView;
    private DialogClickListener listener;

    public LiveTimeOutDialog(Context context, int layoutResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(contentView);
        setCancelable(false);
        bindClicks(contentView);
    }

    private void bindClicks(View view) {
        if (view.isClickable()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDialogClick(LiveTimeOutDialog.this, v.getId());
                    }
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bindClicks(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void setOnDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog; the count of buttons the caller expects is not checked. */
    public void showDialog(int buttons) {
        show();
    }
}
