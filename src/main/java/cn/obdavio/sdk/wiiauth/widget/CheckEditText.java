package cn.obdavio.sdk.wiiauth.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;

/**
 * An input that checks itself as it is typed: the ID number box (id edt_id) for a valid resident ID
 * number, any other for a name of 2 to 15 Chinese characters (a middle dot allowed).
 */
public class CheckEditText extends EditText {
    private OnCheckListener onCheckListener;

    public CheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onCheckListener == null) return;
                String text = s.toString().trim();
                if (getId() == R.id.edt_id) {
                    onCheckListener.onIdCheck(ResultReporter.isValidIdNum(text));
                } else {
                    onCheckListener.onNameCheck(text.matches("[\\u4e00-\\u9fa5·]{2,15}"));
                }
            }
        });
    }

    public void setOnCheckListener(OnCheckListener listener) {
        onCheckListener = listener;
    }

    public interface OnCheckListener {
        void onNameCheck(boolean isOk);

        void onIdCheck(boolean isOk);
    }
}
