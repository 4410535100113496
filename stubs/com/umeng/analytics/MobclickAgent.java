// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not served by any registry).
// It records events and page sessions in memory and never sends anything.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> PAGES = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        // Attributes survive only as text after the id, none when null or empty; the real SDK
        // reports them as key-value attributes.
        EVENTS.add(attributes == null || attributes.isEmpty() ? eventId : eventId + attributes);
    }

    public static void onResume(Context context) {
        PAGES.add("resume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        PAGES.add("pause:" + context.getClass().getName());
    }

    /** The events recorded so far, oldest first. */
    public static List<String> getRecordedEvents() {
        return new ArrayList<>(EVENTS);
    }

    /** The page sessions recorded so far ("resume:" / "pause:" and the class name). */
    public static List<String> getRecordedPages() {
        return new ArrayList<>(PAGES);
    }
}
