/*
 * Drives a DialogType1 through its setup calls inside a Robolectric activity, shows it, and checks
 * the rendered window. With the OK button styled as highlighted, the divider between the buttons
 * is hidden. Clicking OK hands the clicked view to the listener and dismisses the dialog.
 */
package com.common.controls.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.common.alertpop.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogType1Test {

    @Test
    public void okClickRunsListenerAndClosesHighlightedDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> clicks = new ArrayList<>();
        DialogType1 dialog = new DialogType1(activity);
        // The test keeps this order: initDialog first, then the setters, then bindAllListeners,
        // and show last.
        dialog.initDialog();
        dialog.setTitle("标题");
        dialog.setOkBtn("确定", clicks::add);
        // Cancel gets a null listener because only OK is clicked here.
        dialog.setCancelBtn("取消", null);
        dialog.setOkBtnStyleType(DialogUtil.BTN_STYLE_HIGHLIGHT);
        dialog.bindAllListeners();
        dialog.show();

        // Views are looked up on the dialog window's decor view, not on the activity's content.
        View root = dialog.mDialog.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.common_dialog_btn_middle_divider).getVisibility());
        TextView ok = root.findViewById(R.id.common_dialog_ok_btn);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        assertEquals(1, clicks.size());
        assertFalse(dialog.mDialog.isShowing());
        // This is an identity comparison: the listener must receive the very TextView that was
        // clicked.
        assertTrue(clicks.get(0) == ok);
    }
}
