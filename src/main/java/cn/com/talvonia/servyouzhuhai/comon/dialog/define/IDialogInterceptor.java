/*
 * Base of each step in the dialog chain. A subclass does its work in onStart and calls onFinish
 * when done, which forwards the result to whatever listener has been set.
 */
package cn.com.talvonia.servyouzhuhai.comon.dialog.define;

/**
 * One check shown as a dialog after login. onStart runs the check; the interceptor shows its
 * dialog when needed and ends through onFinish, which tells its listener.
 */
public abstract class IDialogInterceptor {

    /**
     * Null until DialogInterceptorChain sets it just before onStart.
     */
    protected IDialogInterceptorListener mIDialogInterceptorListener;

    public abstract String getInterceptorID();

    public abstract void onStart();

    public abstract void onDismissDialog();

    public abstract boolean isNeedLogin();

    public abstract void onShowDialog();

    public void setIDialogInterceptorListener(IDialogInterceptorListener listener) {
        this.mIDialogInterceptorListener = listener;
    }

    /**
     * Without a listener this does nothing, so a step run outside a chain just ends.
     */
    public void onFinish(boolean isOnlyDismissDialog) {
        if (mIDialogInterceptorListener != null) {
            mIDialogInterceptorListener.onFinish(isOnlyDismissDialog);
        }
    }
}
