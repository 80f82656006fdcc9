package com.brilevan.treasure.common.services.impl.timer;

import app.boot.AppContext;
import app.boot.DataStore;

/**
 * Server-corrected clock: the device time plus the offset to the server's time kept in the store
 * (segment seg_timer, key server_offset; 0 when none is stored).
 */
public class TimerManager {

    private static final TimerManager INSTANCE = new TimerManager();

    private volatile Long serverOffset;

    public static TimerManager getInstance() {
        return INSTANCE;
    }

    /** Milliseconds since the epoch, as the server counts them. */
    public long getTime() {
        return System.currentTimeMillis() + getServerOffset();
    }

    private long getServerOffset() {
        if (serverOffset == null) {
            if (AppContext.getInstance().getContext() == null) {
                return 0;
            }
            serverOffset = DataStore.getLong("seg_timer", "server_offset", 0);
        }
        return serverOffset;
    }
}
