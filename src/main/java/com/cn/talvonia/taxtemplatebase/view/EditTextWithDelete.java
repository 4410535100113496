/*
 * Shows a round mark in the right compound drawable slot while the field has text, kept in sync by
 * a text watcher, and clears the text when a touch ends over that slot.
 */
package com.cn.talvonia.taxtemplatebase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Text field with a clear mark at its end, shown while it holds text; tapping the mark empties the field.
 */
public class EditTextWithDelete extends AppCompatEditText {

    private Drawable deleteMark;

    public EditTextWithDelete(Context context) {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(0xFFBBBBBB);
        // Converts 16 density-independent pixels to pixels; for example, density 2.0 gives 32. The
        // bounds must be set because setCompoundDrawables does not size the drawable.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        mark.setBounds(0, 0, size, size);
        deleteMark = mark;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDeleteMark(s.length() > 0);
            }
        });
        // Starts hidden, since the watcher fires only on later text changes.
        showDeleteMark(false);
    }

    private void showDeleteMark(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot; the other three drawables are kept as they are.
        setCompoundDrawables(drawables[0], drawables[1], show ? deleteMark : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finished touch over the mark clears the field. With width 300, right padding 10
        // and a 32-pixel mark, any x above 258 counts.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - deleteMark.getBounds().width()) {
            // Clearing triggers afterTextChanged, which hides the mark. The event is consumed, so
            // the base class does not handle it.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
