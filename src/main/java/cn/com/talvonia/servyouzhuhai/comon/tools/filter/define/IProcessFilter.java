package cn.com.talvonia.servyouzhuhai.comon.tools.filter.define;

import android.widget.EditText;

/**
 * A rule for one input field. A meditor attaches it to its field and asks it, on every change,
 * whether the field's text passes.
 */
public interface IProcessFilter {

    /**
     * Called once when the filter is bound to a field (e.g. to limit what may be typed).
     */
    void onAttach(EditText editText);

    /**
     * @return true when the text passes this rule
     */
    boolean onProcess(String content);
}
