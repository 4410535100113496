/*
 * Answers isEmulator by calling native detect from emulator_check, loaded uncaught at class
 * initialization.
 */
package com.garnovia.sdk;

public class EmulatorDetectUtil {

    public void throwNativeCrash() {
    }

    public static boolean isEmulator() {
        return detect();
    }

    public static native boolean detect();

    static {
        System.loadLibrary("emulator_check");
    }
}
