/*
 * An AppCompatEditText that keeps a history list filled by initData. Each click on the field runs
 * showHistory, which filters the history against the current text and opens a ListPopupWindow
 * anchored to the field. Choosing a row replaces the text, puts the cursor at its end and
 * dismisses the popup. Every showing builds a new popup, and getPopup returns the latest one.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.spinner;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field with a drop-down of earlier inputs: tapping the field while it has a history shows
 * the entries that start with what is typed; picking one fills the field.
 */
public class EditSpinner extends AppCompatEditText {

    private final List<String> history = new ArrayList<>();
    private ListPopupWindow popup;

    public EditSpinner(Context context) {
        super(context);
        init();
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });
    }

    /**
     * Replaces the whole history with list's entries (a null list leaves it empty) and sets the
     * text with the cursor after its last character.
     */
    public void initData(String text, List<String> list) {
        history.clear();
        if (list != null) {
            history.addAll(list);
        }
        setText(text);
        if (text != null) {
            setSelection(text.length());
        }
    }

    public List<String> getHistory() {
        return history;
    }

    public ListPopupWindow getPopup() {
        return popup;
    }

    public void showHistory() {
        String typed = getText() == null ? "" : getText().toString();
        final List<String> shown = new ArrayList<>();
        for (String item : history) {
            // An empty field shows every non-null entry. Otherwise only entries that start with
            // the typed text are shown, and case counts: typed "13" keeps "1380" but drops "2138".
            if (item != null && (item.startsWith(typed) || typed.equals(""))) {
                shown.add(item);
            }
        }
        // No popup opens when nothing matches or the field is not attached to a window yet.
        if (shown.isEmpty() || getWindowToken() == null) {
            return;
        }
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(shown.get(position));
                setSelection(shown.get(position).length());
                popup.dismiss();
            }
        });
        popup.show();
    }
}
