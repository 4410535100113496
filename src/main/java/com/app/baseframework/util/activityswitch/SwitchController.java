/*
 * Turns an AcSwitchBean into an explicit Intent with its extras and starts it, taking one path for
 * an Activity context and another for any other context.
 */
package com.app.baseframework.util.activityswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.util.activitytransition.TransitionHandler;

/**
 * Starts the activity an {@link AcSwitchBean} describes.
 */
public class SwitchController {

    /**
     * From an Activity the new screen is started (for a result when a request code is set) with the
     * default enter animation, and the starting screen closes when closeFront is set. From any other
     * context (or none: the application) the screen starts in a new task.
     */
    public static void switchActivity(AcSwitchBean bean) {
        // A bean with no context falls back to BaseApplication.app, which is not an Activity, so
        // the else branch below runs.
        Context context = bean.getContext() != null ? bean.getContext() : BaseApplication.app;
        Intent intent = getIntent(context, bean);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Example: a bean with request code 5 calls startActivityForResult(intent, 5), while
            // the default -1 calls plain startActivity.
            if (bean.getRequestCode() != AcSwitchBean.NO_REQUEST_CODE) {
                activity.startActivityForResult(intent, bean.getRequestCode());
            } else {
                activity.startActivity(intent);
            }
            // Set right after the start call so the slide-in applies to the switch just started;
            // it runs before finish in the closeFront case.
            TransitionHandler.obtain().setupEnterDefaultAnimation(activity);
            if (bean.isCloseFront()) {
                activity.finish();
            }
        } else {
            // The platform requires this flag when a non-Activity context starts an activity, and
            // throws without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static Intent getIntent(Context context, AcSwitchBean bean) {
        // Extras are copied in only when a bundle was set; the class comes from the bean
        // unchanged.
        Intent intent = new Intent(context, bean.getActivity());
        if (bean.getBundle() != null) {
            intent.putExtras(bean.getBundle());
        }
        return intent;
    }
}
