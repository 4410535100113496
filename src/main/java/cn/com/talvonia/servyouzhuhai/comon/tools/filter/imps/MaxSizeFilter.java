/*
 * Applies a length limit in two ways. onAttach adds an InputFilter.LengthFilter so the field
 * cannot hold more than maxSize characters, and onProcess lets the text pass only when it is
 * neither empty nor longer than that.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps;

import android.text.InputFilter;
import android.widget.EditText;

import cn.com.talvonia.servyouzhuhai.comon.tools.filter.define.IProcessFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Limits a field to at most maxSize characters; the field passes when it holds 1..maxSize characters.
 */
public class MaxSizeFilter implements IProcessFilter {

    private final int maxSize;

    public MaxSizeFilter(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public void onAttach(EditText editText) {
        // The existing filters are copied into an ArrayList because Arrays.asList gives a
        // fixed-size list; keeping them means earlier filters on the field still apply.
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(editText.getFilters()));
        filters.add(new InputFilter.LengthFilter(maxSize));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    @Override
    public boolean onProcess(String content) {
        // With maxSize 11, "" fails, 1 to 11 characters pass and a 12th fails; with maxSize 0
        // nothing passes.
        return content != null && content.length() > 0 && content.length() <= maxSize;
    }
}
