package cn.obdavio.sdk.wiiauth.widget.callback;

/**
 * Told when an SDK widget (a dialog) is shown or dismissed.
 */
public interface WidgetCallback {
    void onShown(String widget);

    void onDismissed(String widget);
}
