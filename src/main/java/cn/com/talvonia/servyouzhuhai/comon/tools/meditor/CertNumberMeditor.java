/*
 * Wires one number field to several filters. Each filter's onAttach runs once, then every change
 * of the text is handed to all filters in order. The filters' results are ignored; what counts is
 * what they do to their own views.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools.meditor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.com.talvonia.servyouzhuhai.comon.tools.filter.define.IProcessFilter;

/**
 * Hands the certificate number to each filter on every change (they fill the fields the number tells).
 */
public class CertNumberMeditor {

    public void bind(final EditText numberEdit, final IProcessFilter... filters) {
        for (IProcessFilter filter : filters) {
            // Attaching comes before the watcher, so a filter can set up the field before it sees
            // any text.
            filter.onAttach(numberEdit);
        }
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (IProcessFilter filter : filters) {
                    // Every filter runs on every change; nothing runs for text the field held
                    // before bind, until the text changes.
                    filter.onProcess(s.toString());
                }
            }
        });
    }
}
