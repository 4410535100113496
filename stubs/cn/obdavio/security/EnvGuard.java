package cn.obdavio.security;

import android.content.Context;

/**
 * Stand-in for the native library libXD (cn.obdavio.security): the runtime guard. attach/start
 * record the context; the native watcher thread is not run.
 */
public final class EnvGuard {
    private static final EnvGuard INSTANCE = new EnvGuard();
    private Context context;

    public static EnvGuard getInstance() {
        return INSTANCE;
    }

    public void attach(Context ctx) {
        context = ctx;
    }

    public static void start(Context ctx) {
        if (ctx != null) INSTANCE.context = ctx;
    }
}
