/*
 * A class annotation kept at runtime; that retention is what lets PluginHandler read it by
 * reflection.
 */
package com.app.baseframework.base.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout an activity shows; set by {@link PluginHandler#inject} when the activity is created.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityFinder {
    int value();
}
