/*
 * A holder class only: its single member is the nested LifecycleCallback interface.
 */
package com.garnovia.sdk.util;

/**
 * Callback contracts of the SDK.
 */
public class ListenerContracts {
    /**
     * Called when an operation starts and when it has finished.
     */
    public interface LifecycleCallback {
        void onStart();

        void onFinish();
    }
}
