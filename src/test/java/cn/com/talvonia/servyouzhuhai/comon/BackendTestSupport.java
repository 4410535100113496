package cn.com.talvonia.servyouzhuhai.comon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import stub.backend.AppBackend;

/**
 * Starts the backend stand-in in-process and points the app's domain setting at it.
 */
public final class BackendTestSupport {

    private BackendTestSupport() {
    }

    public static AppBackend startBackend() throws Exception {
        AppBackend backend = AppBackend.start(0);
        LocalStorageUtil.setDomain(backend.getDomain());
        // This must follow setDomain, so URLs derived from the domain point at this backend.
        ConstantValue.initProConfigs();
        return backend;
    }

    /**
     * Runs the main looper until done is set (replies arrive from the transport's threads), at most 10 s.
     */
    public static void waitFor(AtomicBoolean done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs tasks posted just before the flag was set. A timeout returns without
        // error.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
