/*
 * Both lifecycle hooks do nothing here, so a start or finish notification that is not overridden
 * is simply ignored.
 */
package com.garnovia.sdk.callback;

import com.garnovia.sdk.util.ListenerContracts;

/**
 * 生命周期回调的空实现, 子类按需覆盖
 */

public abstract class LifecycleAdapter implements ListenerContracts.LifecycleCallback {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
