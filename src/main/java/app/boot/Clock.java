package app.boot;

import android.os.SystemClock;

/**
 * The monitors' clock: milliseconds since boot, not counting deep sleep.
 */
public class Clock {
    public static long now() {
        return SystemClock.uptimeMillis();
    }
}
