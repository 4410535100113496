/*
 * A field annotation kept at runtime for PluginHandler; clickListener defaults to false, so by
 * default a view is bound with no listener set.
 */
package com.app.baseframework.base.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to the view with id {@link #value()}; with {@link #clickListener()} true the screen becomes
 * the view's click listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewFinder {
    int value();

    boolean clickListener() default false;
}
