// Stand-in for AndroidEventBus's org.simple.eventbus.EventBus (not served by any registry): a working bus.
// register() finds the @Subscriber methods of the object and its superclasses; post(payload, tag) calls every
// registered method with that tag whose parameter type accepts the payload, on the thread its mode names
// (MAIN: the main looper, directly when already on it).
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A second register of the same object is ignored, and the superclass walk stops at the first
 * class whose name starts with java. or android.. post copies the matches under the lock and
 * delivers them outside it; each delivery checks registration again, so an unregister that comes
 * first drops a queued MAIN or ASYNC call. A null payload reaches any non-primitive parameter, and
 * a null tag matches nothing. An exception from a subscriber that runs inline reaches post's
 * caller, with a checked one wrapped in IllegalStateException.
 */
public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new ArrayList<>();
    private Handler mainHandler;
    private ExecutorService asyncExecutor;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.target == subscriber) {
                    return;
                }
            }
            for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                String name = c.getName();
                if (name.startsWith("java.") || name.startsWith("android.")) {
                    break;
                }
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber annotation = m.getAnnotation(Subscriber.class);
                    if (annotation == null || m.getParameterTypes().length != 1) {
                        continue;
                    }
                    m.setAccessible(true);
                    subscriptions.add(new Subscription(subscriber, m, annotation.tag(), annotation.mode()));
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).target == subscriber) {
                    subscriptions.remove(i);
                }
            }
        }
    }

    public void post(Object event, String tag) {
        List<Subscription> matches = new ArrayList<>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.tag.equals(tag) && s.accepts(event)) {
                    matches.add(s);
                }
            }
        }
        for (final Subscription s : matches) {
            final Object payload = event;
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    if (s.isRegistered()) {
                        s.invoke(payload);
                    }
                }
            };
            if (s.mode == ThreadMode.POST) {
                delivery.run();
            } else if (s.mode == ThreadMode.ASYNC) {
                asyncExecutor().execute(delivery);
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                delivery.run();
            } else {
                mainHandler().post(delivery);
            }
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private synchronized ExecutorService asyncExecutor() {
        if (asyncExecutor == null) {
            asyncExecutor = Executors.newCachedThreadPool();
        }
        return asyncExecutor;
    }

    private final class Subscription {
        final Object target;
        final Method method;
        final String tag;
        final ThreadMode mode;

        Subscription(Object target, Method method, String tag, ThreadMode mode) {
            this.target = target;
            this.method = method;
            this.tag = tag;
            this.mode = mode;
        }

        boolean accepts(Object event) {
            Class<?> type = method.getParameterTypes()[0];
            if (event == null) {
                return !type.isPrimitive();
            }
            return type.isInstance(event);
        }

        boolean isRegistered() {
            synchronized (subscriptions) {
                return subscriptions.contains(this);
            }
        }

        void invoke(Object event) {
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
