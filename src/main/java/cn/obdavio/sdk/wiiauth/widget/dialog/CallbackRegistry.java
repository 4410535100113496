package cn.obdavio.sdk.wiiauth.widget.dialog;

/**
 * The dialogs' callbacks: passes show/dismiss of an SDK dialog on to the registered widget callback.
 */
public final class CallbackRegistry {
    private static final CallbackRegistry INSTANCE = new CallbackRegistry();

    private CallbackRegistry() {
    }

    public static CallbackRegistry get() {
        return INSTANCE;
    }

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }

    public static CallbackRegistry getDefault() {
        return INSTANCE;
    }

    public void onShown(String dialog) {
        cn.obdavio.sdk.wiiauth.widget.callback.CallbackRegistry.shown(dialog);
    }

    public void onDismissed(String dialog) {
        cn.obdavio.sdk.wiiauth.widget.callback.CallbackRegistry.dismissed(dialog);
    }
}
