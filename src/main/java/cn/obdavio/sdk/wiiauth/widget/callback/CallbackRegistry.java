package cn.obdavio.sdk.wiiauth.widget.callback;

/**
 * Holds the widget callback registered at SDK start (WiiAuthService).
 */
public final class CallbackRegistry {
    private static WidgetCallback callback;

    private CallbackRegistry() {
    }

    public static void register(WidgetCallback widgetCallback) {
        callback = widgetCallback;
    }

    public static void shown(String widget) {
        if (callback != null) callback.onShown(widget);
    }

    public static void dismissed(String widget) {
        if (callback != null) callback.onDismissed(widget);
    }
}
