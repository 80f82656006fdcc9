package com.brilevan.treasure.common.services.impl.timer;

/**
 * The app's clock.
 */
public class TimerManager {

    private static final TimerManager INSTANCE = new TimerManager();

    public static TimerManager getInstance() {
        return INSTANCE;
    }

    /** Milliseconds since the epoch. */
    public long getTime() {
        return System.currentTimeMillis();
    }
}
