/*
 * Process-wide holder for the silent liveness flow: launch starts the liveness screen for a
 * result, and finishWithResult records a code, closes the screen and notifies the callback. The
 * instance is created lazily once and shared, so resultCode and callback persist between runs.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.app.Activity;
import android.content.Intent;

import cn.obdavio.sdk.wiiauth.callback.LivenessCallback;
import cn.obdavio.sdk.wiiauth.senseid.SilentLivenessActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SilentLiveness {
    private volatile static SilentLiveness instance;
    public final ExecutorService executor;
    /**
     * Holds 0xffff until finishWithResult stores a code.
     */
    public int resultCode = 0xffff;
    public LivenessCallback callback;

    private SilentLiveness() {
        executor = new ThreadPoolExecutor(
                1,
                10,
                0L,
                TimeUnit.MILLISECONDS,
                new SynchronousQueue(),
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public final Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "Silent Lvdt #" + counter.getAndIncrement());
                    }
                }, new ThreadPoolExecutor.AbortPolicy());
    }

    public static SilentLiveness getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads.
        if (null == instance) {
            synchronized (SilentLiveness.class) {
                if (null == instance) {
                    instance = new SilentLiveness();
                }
            }
        }
        return instance;
    }

    public final void finishWithResult(Activity activity, int resultCode) {
        this.resultCode = resultCode;
        // The activity always reports RESULT_OK; the actual outcome travels in resultCode and in
        // the onFailed callback.
        activity.setResult(Activity.RESULT_OK);
        if (!activity.isFinishing()) {
            activity.finish();
        }
        if (callback != null) {
            callback.onFailed(resultCode);
        }
    }

    public static void launch(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent(activity, SilentLivenessActivity.class);
        // Request code 60 identifies this launch in the caller's onActivityResult.
        activity.startActivityForResult(intent, 60);
    }
}
