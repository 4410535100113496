/*
 * Checks that DialogType2 renders a title and a cancel button and no OK view, even though an OK
 * button and listener are set. Clicking cancel calls its listener once with the cancel view and
 * dismisses the dialog.
 */
package com.common.controls.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
public class DialogType2Test {

    @Test
    public void cancelClickRunsListenerAndClosesSingleButtonDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> clicks = new ArrayList<>();
        DialogType2 dialog = new DialogType2(activity);
        dialog.initDialog();
        dialog.setTitle("已提交");
        dialog.setCancelBtn("知道了", clicks::add);
        // setOkBtn is called anyway, to show that this dialog type leaves the OK button out of its
        // window.
        dialog.setOkBtn("确定", clicks::add);
        dialog.bindAllListeners();
        dialog.show();

        View root = dialog.mDialog.getWindow().getDecorView();
        // findViewById returns null, so the OK view is absent from the layout, not merely hidden.
        assertNull(root.findViewById(R.id.common_dialog_ok_btn));
        assertEquals("已提交", ((TextView) root.findViewById(R.id.common_dialog_title_text)).getText().toString());
        TextView cancel = root.findViewById(R.id.common_dialog_cancel_btn);
        assertEquals("知道了", cancel.getText().toString());
        cancel.performClick();
        // Both listeners add to the same list, so exactly one entry proves the OK listener never
        // ran.
        assertEquals(1, clicks.size());
        assertTrue(clicks.get(0) == cancel);
        assertFalse(dialog.mDialog.isShowing());
    }
}
