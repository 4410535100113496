/*
 * Runs SYBaseActivity subclasses under Robolectric to pin down the base screen's behaviour. On
 * create, it sets the annotated layout, binds the annotated views and attaches optional click
 * listeners. openActivity starts a screen with extras and a request code and can close the current
 * one. finishActivity sets a result code and data, and SwitchController can start a screen from
 * the application context. Each test builds its own activity through setup(), so none depends on
 * state left by another.
 */
package com.app.baseframework.base.mvp.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.app.baseframework.R;
import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.base.plugin.ViewFinder;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.app.baseframework.util.activityswitch.SwitchController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SYBaseActivityTest {

    /** A screen in the style of the app's: layout and views declared by annotations. */
    @ActivityFinder(R.layout.common_dialog_layout_type1)
    public static class PluginActivity extends SYBaseActivity implements View.OnClickListener {
        /**
         * Private, yet the base class binds it on create, as the assertSame shows. Without
         * clickListener it gets no click listener.
         */
        @ViewFinder(R.id.common_dialog_title_text)
        private TextView title;
        @ViewFinder(value = R.id.common_dialog_ok_btn, clickListener = true)
        TextView okBtn;
        /**
         * Set by onClick so a test can see which view reached the listener. It stays null until a
         * click.
         */
        View clicked;

        /**
         * Overridden with an empty body because these tests send no messages.
         */
        @Override
        public void handleMsg(Message msg) {
        }

        @Override
        public void onClick(View v) {
            clicked = v;
        }
    }

    @Test
    public void createSetsLayoutBindsViewsAndClickListener() {
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
        assertSame(activity.findViewById(R.id.common_dialog_title_text), activity.title);
        activity.okBtn.performClick();
        assertSame(activity.okBtn, activity.clicked);
        // clickListener false: no listener set on the title
        assertTrue(!activity.title.hasOnClickListeners());
    }

    @Test
    public void openActivityStartsForResultWithExtrasAndClosesFront() {
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://127.0.0.1/a.html");
        // setCloseFront(true) is why the launching screen is finishing afterwards. The request
        // code makes the start one for a result, which getNextStartedActivityForResult reads back.
        activity.openActivity(AcSwitchBean.obtain().addActivity(Activity.class).addBundle(bundle)
                .addRequestCode(1001).setCloseFront(true));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.html", started.intent.getStringExtra("url"));
        assertEquals(1001, started.requestCode);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishActivitySetsResultCodeAndData() {
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
        Intent data = new Intent().putExtra("k", "v");
        activity.finishActivity(AcFinishBean.obtain().addResultCode(10003).addResultIntent(data));
        assertTrue(activity.isFinishing());
        assertEquals(10003, shadowOf(activity).getResultCode());
        // assertSame checks that the Intent passed in is the exact object set as the result.
        assertSame(data, shadowOf(activity).getResultIntent());
    }

    @Test
    public void switchFromNonActivityContextStartsNewTask() {
        // Started from the Application rather than an Activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK, which the platform requires outside an activity. No bundle was
        // added, so the extras stay null.
        SwitchController.switchActivity(AcSwitchBean.obtain(RuntimeEnvironment.getApplication()).addActivity(Activity.class));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(intent.getExtras());
    }
}
