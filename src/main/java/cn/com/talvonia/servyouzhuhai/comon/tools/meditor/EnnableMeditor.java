/*
 * Drives one button from a set of field-filter pairs kept in two lists with matching indexes.
 * Binding attaches the filter, adds one text watcher per distinct field and re-checks at once.
 * Each check runs the pairs in binding order and enables the button only if all pass.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools.meditor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import cn.com.talvonia.servyouzhuhai.comon.tools.filter.define.IProcessFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables a button only while every bound field passes its filters. A field may be bound more
 * than once, each time with another filter.
 */
public class EnnableMeditor {

    private final Button button;
    /**
     * fields.get(i) pairs with filters.get(i); a field bound twice appears twice.
     */
    private final List<EditText> fields = new ArrayList<>();
    private final List<IProcessFilter> filters = new ArrayList<>();

    public EnnableMeditor(Button button) {
        this.button = button;
    }

    public EnnableMeditor bind(EditText editText, IProcessFilter filter) {
        filter.onAttach(editText);
        // Only the first binding of a field adds a watcher, so one change causes one check and not
        // one per filter.
        if (!fields.contains(editText)) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    check();
                }
            });
        }
        fields.add(editText);
        filters.add(filter);
        // Checks right away, so the button reflects any text the fields already hold.
        check();
        return this;
    }

    private void check() {
        boolean pass = true;
        for (int i = 0; i < fields.size(); i++) {
            if (!filters.get(i).onProcess(fields.get(i).getText().toString())) {
                pass = false;
                // Stops at the first failing pair, so filters after it do not run their onProcess
                // on this change.
                break;
            }
        }
        button.setEnabled(pass);
    }
}
