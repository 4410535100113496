/*
 * Wires an activity from its annotations by reflection. First it sets the layout from
 * ActivityFinder. Then it fills each ViewFinder field with the view of that id and, when asked,
 * makes the activity that view's click listener.
 */
package com.app.baseframework.base.plugin;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Applies {@link ActivityFinder} and {@link ViewFinder} to an activity.
 */
public class PluginHandler {

    /**
     * Sets the layout named by the class's {@link ActivityFinder} (if any), then binds every
     * {@link ViewFinder} field of the class and its superclasses.
     */
    public static void inject(Activity activity) {
        // ActivityFinder is not @Inherited, so only the concrete class's annotation is seen; a
        // superclass's layout annotation is ignored.
        ActivityFinder finder = activity.getClass().getAnnotation(ActivityFinder.class);
        if (finder != null) {
            activity.setContentView(finder.value());
        }
        // Walks up to, but not into, Activity, so private fields of intermediate base screens are
        // bound too. The layout must be set by now or every lookup finds nothing.
        for (Class<?> cls = activity.getClass(); cls != null && cls != Activity.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewFinder viewFinder = field.getAnnotation(ViewFinder.class);
                if (viewFinder == null) {
                    continue;
                }
                View view = activity.findViewById(viewFinder.value());
                // A missing id leaves the field as it was, without error.
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                // The flag is ignored when the activity is not an OnClickListener.
                if (viewFinder.clickListener() && activity instanceof View.OnClickListener) {
                    view.setOnClickListener((View.OnClickListener) activity);
                }
            }
        }
    }
}
