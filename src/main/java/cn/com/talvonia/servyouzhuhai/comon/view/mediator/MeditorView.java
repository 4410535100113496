/*
 * Combines several fields into one enabled-or-not result. Each TextView added gets a watcher whose
 * afterTextChanged re-runs check(), and setting either listener re-runs it too, so the current
 * state is reported as soon as both are set. check() does nothing until both listeners exist. It
 * then reports false at the first view the check listener rejects, and true otherwise, including
 * when no view was added.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.mediator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a set of text fields; after every change it asks the check listener about each field and
 * tells the enable listener whether all of them pass.
 */
public class MeditorView {

    public interface OnCheckViewListener {
        boolean onCheckView(View v);
    }

    public interface onEnableListener {
        void onEnable(boolean enable);
    }

    /**
     * Views are asked in the order they were added. A view that is not a TextView is still
     * checked, but it gets no watcher, so editing it never triggers a re-check.
     */
    private final List<View> views = new ArrayList<>();
    private OnCheckViewListener checkListener;
    private onEnableListener enableListener;

    public static MeditorView obtain() {
        return new MeditorView();
    }

    public void addView(View view) {
        views.add(view);
        if (view instanceof TextView) {
            ((TextView) view).addTextChangedListener(new TextWatcher() {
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
    }

    public void setOnCheckViewListener(OnCheckViewListener listener) {
        this.checkListener = listener;
        check();
    }

    public void setOnEnableListener(onEnableListener listener) {
        this.enableListener = listener;
        check();
    }

    private void check() {
        if (checkListener == null || enableListener == null) {
            return;
        }
        boolean enable = true;
        for (View view : views) {
            if (!checkListener.onCheckView(view)) {
                enable = false;
                break;
            }
        }
        enableListener.onEnable(enable);
    }
}
