/*
 * Enables the button that requests a verification code from the phone field's text. bind attaches
 * every filter, re-checks on each change and once at once for the present text.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools.meditor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import cn.com.talvonia.servyouzhuhai.comon.tools.filter.define.IProcessFilter;

/**
 * Enables the "get code" button while the phone field passes all its filters.
 */
public class SmsConfirmMeditor {

    private final Button smsButton;

    public SmsConfirmMeditor(Button smsButton) {
        this.smsButton = smsButton;
    }

    public void bind(final EditText phoneEdit, final IProcessFilter[] filters) {
        for (IProcessFilter filter : filters) {
            filter.onAttach(phoneEdit);
        }
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                check(s.toString(), filters);
            }
        });
        // The first check covers a number already filled in before bind.
        check(phoneEdit.getText().toString(), filters);
    }

    private void check(String content, IProcessFilter[] filters) {
        boolean pass = true;
        for (IProcessFilter filter : filters) {
            // &= does not stop at a failure, so every filter runs on each change; an empty filters
            // array leaves the button enabled.
            pass &= filter.onProcess(content);
        }
        smsButton.setEnabled(pass);
    }
}
