package cn.obdavio.security;

import java.lang.reflect.Method;

/**
 * Stand-in for the native library libXD (cn.obdavio.security): reads a system property
 * (android.os.SystemProperties); an unset property is null.
 */
public final class SystemProps {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public SystemProps getInstance() {
            return INSTANCE;
        }
    }

    private static final SystemProps INSTANCE = new SystemProps();

    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.isEmpty() ? null : value;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
