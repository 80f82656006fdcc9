/*
 * Base for tasks posted to a Handler: run calls runSafely and logs any Throwable under the PushSdk
 * tag instead of letting it reach the looper thread.
 */
package com.taobao.live.pushsdk.internal;

import com.taobao.live.base.log.TaoLog;

public abstract class SafeRunnable implements Runnable {

    @Override
    public void run() {
        try {
            runSafely();
        } catch (Throwable e) {
            TaoLog.Loge("PushSdk", "", e);
        }
    }

    /**
     * Subclasses may throw anything here, since run catches it.
     */
    protected abstract void runSafely() throws Throwable;
}
