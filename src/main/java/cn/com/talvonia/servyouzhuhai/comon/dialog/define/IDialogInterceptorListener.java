/*
 * Implemented by DialogInterceptorChain and reached through IDialogInterceptor.onFinish.
 */
package cn.com.talvonia.servyouzhuhai.comon.dialog.define;

/**
 * Told when a dialog interceptor is done: true = nothing (more) to do, only its dialog closed;
 * false = the user was sent elsewhere.
 */
public interface IDialogInterceptorListener {
    void onFinish(boolean isOnlyDismissDialog);
}
