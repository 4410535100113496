/*
 * Records the process Application in a static field and tracks each live activity through
 * lifecycle callbacks, adding it on create and removing it on destroy. onExitApplication() can
 * then finish all of them from any code. The list fills only after onCreate() has registered the
 * callbacks.
 */
package com.app.baseframework.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Application: keeps the process-wide context in {@link #app} and the live activities, so the
 * whole app can be closed with {@link #onExitApplication()}.
 */
public class BaseApplication extends Application {

    public static Application app;

    /**
     * This list is not synchronized; the lifecycle callbacks that change it run on the main
     * thread.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Finishes every activity still open.
     */
    public static void onExitApplication() {
        // Loops over a copy, so removals from ACTIVITIES by onActivityDestroyed can't break the
        // iteration.
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, so the list is empty before the finished activities reach
        // onActivityDestroyed, whose remove() then finds nothing.
        ACTIVITIES.clear();
    }
}
