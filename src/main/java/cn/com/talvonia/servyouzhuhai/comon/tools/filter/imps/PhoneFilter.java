/*
 * Tests a text against a fixed 11-character phone pattern and switches an editable field to the
 * phone keyboard when it is attached.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps;

import android.text.InputType;
import android.widget.EditText;

import cn.com.talvonia.servyouzhuhai.comon.tools.filter.define.IProcessFilter;

import java.util.regex.Pattern;

/**
 * Passes a mainland mobile number (11 digits starting with 1). A number the screen filled in
 * itself may be shown masked (middle digits as '*', see Desensitization), which also passes.
 */
public class PhoneFilter implements IProcessFilter {

    /**
     * 1, two digits, four characters each a digit or '*', then four digits: "138****5678" matches
     * and "1381234567" (10 characters) does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{2}[0-9*]{4}[0-9]{4}$");

    @Override
    public void onAttach(EditText editText) {
        // A disabled field keeps its input type, since the user cannot type there anyway.
        if (editText.isEnabled()) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    @Override
    public boolean onProcess(String content) {
        return content != null && PHONE.matcher(content).matches();
    }
}
