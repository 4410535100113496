/*
 * Fills the optional sex and birth-date views from an identity number once the number is complete.
 * Each change is checked for exactly 18 characters and by PattenUtil.isIdCard, and only then are
 * the views written. On failing input the method returns false and leaves both views with their
 * last text.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps;

import android.widget.EditText;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.define.IProcessFilter;

import com.app.baseframework.util.PattenUtil;

/**
 * Reads the sex and the birth date out of a valid 18-digit identity number as it is typed and shows them.
 */
public class IDCardFilter implements IProcessFilter {

    private final TextView sexView;
    private final TextView bornView;

    public IDCardFilter(TextView sexView, TextView bornView) {
        this.sexView = sexView;
        this.bornView = bornView;
    }

    @Override
    public void onAttach(EditText editText) {
    }

    @Override
    public boolean onProcess(String content) {
        // The length test rejects 15-character numbers here, whatever PattenUtil accepts.
        if (content == null || content.length() != 18 || !PattenUtil.isIdCard(content)) {
            return false;
        }
        if (sexView != null) {
            sexView.setText(UserUtil.getSexNameByCardNo(content));
        }
        if (bornView != null) {
            // Characters 6–9, 10–11 and 12–13 are joined with '-' into a year-month-day text.
            bornView.setText(content.substring(6, 10) + "-" + content.substring(10, 12) + "-" + content.substring(12, 14));
        }
        return true;
    }
}
