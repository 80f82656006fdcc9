package com.taobao.live.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.live.base.log.TaoLog;
import com.taobao.live.pushsdk.badge.BroadcastBadger;
import com.taobao.live.pushsdk.badge.HuaweiBadger;
import com.taobao.live.pushsdk.badge.NotificationBadger;
import com.taobao.live.pushsdk.badge.ProviderBadger;
import com.taobao.live.pushsdk.badge.ShortcutBadger;

/**
 * Counts started activities (foreground detection) and the unread pushes shown on the launcher
 * badge. The unread count is kept in preferences; the badger is chosen by the device maker.
 */
public class PushCounterManager {

    private static final String PREFS = "push_counter";
    private static final String KEY_COUNT = "unreadCount";

    private int startedCount;
    private ShortcutBadger badger;
    private String badgerMaker;

    private PushCounterManager() {
    }

    public static PushCounterManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized int getStartedCount() {
        return startedCount;
    }

    public synchronized void increaseStartedCount() {
        startedCount++;
    }

    /** Never below 0: activities started before the tracker was registered are not counted. */
    public synchronized void decreaseStartedCount() {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    /** The app came to the foreground: the unread count becomes count and the badge shows it. */
    public void onEnterForeground(Activity activity, int count) {
        setCount(activity.getApplicationContext(), Math.max(0, count));
    }

    /** Adds delta unread pushes and shows the new total on the badge. */
    public void addCount(Context context, int delta) {
        Context app = context.getApplicationContext();
        int total;
        synchronized (this) {
            total = Math.max(0, prefs(app).getInt(KEY_COUNT, 0) + delta);
        }
        setCount(app, total);
    }

    private void setCount(Context app, int count) {
        ShortcutBadger current;
        synchronized (this) {
            prefs(app).edit().putInt(KEY_COUNT, count).apply();
            current = badgerFor(app);
        }
        if (current != null) {
            try {
                current.updateCount(count);
            } catch (Throwable t) {
                TaoLog.Loge("PushSdk", "badge update failed", t);
            }
        }
    }

    private SharedPreferences prefs(Context app) {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** huawei/honor: provider; oppo: content provider; xiaomi: notification; vivo: broadcast. */
    private ShortcutBadger badgerFor(Context app) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (!TextUtils.equals(maker, badgerMaker)) {
            badgerMaker = maker;
            if (maker.equals("huawei") || maker.equals("honor")) {
                badger = new HuaweiBadger(app);
            } else if (maker.equals("oppo")) {
                badger = new ProviderBadger(app);
            } else if (maker.equals("xiaomi")) {
                badger = new NotificationBadger(app);
            } else if (maker.equals("vivo")) {
                badger = new BroadcastBadger(app);
            } else {
                badger = null;
            }
        }
        return badger;
    }

    private static class Holder {
        private static final PushCounterManager INSTANCE = new PushCounterManager();
    }
}
