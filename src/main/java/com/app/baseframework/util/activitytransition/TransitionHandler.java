/*
 * Supplies the slide and fade animations used when screens open and close, and a start that
 * animates one shared view into the new screen. obtain returns a fresh instance each time; the
 * class holds no state, so nothing needs to be kept between calls.
 */
package com.app.baseframework.util.activitytransition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

/**
 * Screen switch animations.
 */
public class TransitionHandler {

    /**
     * The target screen's matching view must carry this same transition name for the
     * shared-element animation to link the two views.
     */
    private static final String SHARED_ELEMENT_NAME = "TRANSITION_SHARED_VIEW";

    public static TransitionHandler obtain() {
        return new TransitionHandler();
    }

    /**
     * The animation of a screen being opened (called right after startActivity).
     */
    public void setupEnterDefaultAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /**
     * Closes the screen with the default exit animation.
     */
    public void setupExitDefaultAnimation(Activity activity) {
        if (activity == null) {
            return;
        }
        // The screen is finished first and the animation overridden after, so these exit
        // animations replace the ones finish would otherwise use.
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    /**
     * Starts {@code cls} with {@code bundle} as extras, growing out of the {@code shared} view.
     */
    public void startActivity(Activity activity, View shared, Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The options bundle carries the shared view and its name; ActivityCompat passes it only
        // where the platform accepts it.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shared, SHARED_ELEMENT_NAME);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
}
