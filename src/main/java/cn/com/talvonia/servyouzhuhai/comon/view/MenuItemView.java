/*
 * Builds one settings row from view_menu_item and the MenuItemView styleable attributes. The type
 * attribute shows either the value field or the check box with its spacer, and never both. Check
 * changes go to the listener with the row's view id, so one listener can serve many rows. Text and
 * check state are read and written through the getters and setters, and setEnabled reaches both
 * inner controls.
 */
package cn.com.talvonia.servyouzhuhai.comon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.servyouappzhuhai.R;

/**
 * A settings row: a title and, by the attribute menuType, either a switch (check) or an editable value (edit).
 * The switch reports its changes to an OnCheckButtonChangedListener with the row's id.
 */
public class MenuItemView extends LinearLayout {

    private final TextView mTitle;
    private final EditText mEditText;
    private final CheckBox mCheckBox;
    private OnCheckButtonChangedListener mListener;

    public MenuItemView(Context context) {
        // attrs is null here, so title and hint stay empty and the row is a check row.
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // true attaches the layout to this row, so the findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.view_menu_item, this, true);
        mTitle = findViewById(R.id.tv_menu_item_title);
        mEditText = findViewById(R.id.et_menu_item_value);
        mCheckBox = findViewById(R.id.cb_menu_item_check);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);
        mTitle.setText(array.getString(R.styleable.MenuItemView_menuTitle));
        mEditText.setHint(array.getString(R.styleable.MenuItemView_menuHint));
        // Only 1 gives an edit row; 0, the default when the attribute is absent, and any other
        // value give a check row.
        boolean edit = array.getInt(R.styleable.MenuItemView_menuType, 0) == 1;
        // The attributes are all read before recycle, which frees the TypedArray.
        array.recycle();
        mEditText.setVisibility(edit ? VISIBLE : GONE);
        mCheckBox.setVisibility(edit ? GONE : VISIBLE);
        findViewById(R.id.v_menu_item_space).setVisibility(edit ? GONE : VISIBLE);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                    // A row without an id reports View.NO_ID (-1).
                    mListener.onCheckedChanged(getId(), isChecked);
                }
            }
        });
    }

    public void setCheckedChangedListener(OnCheckButtonChangedListener listener) {
        mListener = listener;
    }

    public void setCheckChanged(boolean checked) {
        // A change of state also goes to the listener, since CheckBox fires its change listener on
        // setChecked; setting the same value fires nothing.
        mCheckBox.setChecked(checked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setEditText(String text) {
        mEditText.setText(text);
    }

    public String getEditText() {
        return mEditText.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The title has no enabled state to change.
        mEditText.setEnabled(enabled);
        mCheckBox.setEnabled(enabled);
    }

    public interface OnCheckButtonChangedListener {
        void onCheckedChanged(int id, boolean checked);
    }
}
