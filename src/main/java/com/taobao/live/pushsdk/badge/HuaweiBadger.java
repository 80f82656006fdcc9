/*
 * Sets the launcher badge by calling a launcher content provider method with the package name, the
 * launch activity class name and the count. Each updateCount call runs the work inline on older
 * platforms, or on a background HandlerThread started on first use. The first failed call turns
 * the badger off through the enabled flag, and it stays off for the rest of the object's life.
 */
package com.taobao.live.pushsdk.badge;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.taobao.live.base.log.TaoLog;

/**
 * 华为系统角标控制。
 */
public class HuaweiBadger extends ShortcutBadger {
    /**
     * showBadge clears this on the first failure and nothing sets it back, so later updateCount
     * calls return at once. It is volatile because the worker thread writes it and the caller's
     * thread reads it.
     */
    private volatile boolean enabled = true;

    // 处理 Content Provider 操作的工作线程。
    private volatile Handler handler;
    private volatile HandlerThread handlerThread;

    public HuaweiBadger(Context context) {
        super(context);
    }

    /**
     * The lazy start is double-checked. The check without the lock is the fast path, and the
     * recheck under the lock stops two threads from each starting a worker. If the earlier worker
     * thread has died, a new thread and handler replace it.
     */
    private Handler getHandler() {
        if (isHandlerReady()) {
            return handler;
        }

        synchronized (HuaweiBadger.class) {
            if (isHandlerReady()) {
                return handler;
            }

            handlerThread = new HandlerThread("HuaweiHomeBadger");
            handlerThread.setPriority(Thread.NORM_PRIORITY);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        return handler;
    }

    private boolean isHandlerReady() {
        // A handler whose thread is no longer alive counts as not ready, so getHandler rebuilds
        // both the thread and the handler.
        return handler != null && handlerThread != null && handlerThread.isAlive();
    }

    @Override
    public void updateCount(final int count) {
        if (!enabled) {
            return;
        }

        // Below API 21 the provider call runs synchronously on the caller's thread. From API 21 on
        // it is queued on the worker, so the caller does not block on the provider.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showBadge(count);
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showBadge(count);
                }
            });
        }
    }

    private void showBadge(int count) {
        try {
            Bundle localBundle = new Bundle();
            localBundle.putString("package", getPackageName());
            localBundle.putString("class", getLauncherClassName());
            localBundle.putInt("badgenumber", count);
            Uri parse = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            // The returned Bundle is only logged. A null or unexpected result does not disable the
            // badger; only a thrown exception does.
            Bundle executeBadge = context.getContentResolver().call(parse, "change_badge", null, localBundle);
            TaoLog.Logi("ShortcutBadge", "HuaweiHomeBadger executeBadge result: " + executeBadge);
        } catch (Throwable e) {
            TaoLog.Loge("ShortcutBadge", "HuaweiHomeBadger showBadge error", e);
            // 调用失败后不再尝试设置角标
            enabled = false;
        }
    }
}
