/*
 * Counts down on the main looper, calling onTick with the milliseconds left and onFinish at the
 * end, and shortens each delay by the time onTick took. start fixes finishTime and posts the first
 * message at once, so the first onTick comes immediately. Each handled message recomputes the time
 * left, ticks, and posts the next message. The handler, cancel, reset and start share the instance
 * lock. cancel sets the flag and removes queued messages, and a message already running sees the
 * flag and does nothing.
 */
package com.brilevan.treasure.pedometer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 带tick的计时器
 */
public abstract class TickCountDownTimer {
    private boolean cancelled = false;
    private long millisInFuture;
    private long countDownInterval;
    private long finishTime;
    /**
     * When true, a final partial interval still waits a full interval, so onFinish lands on the
     * interval grid; with a 1000 ms interval and 400 ms left, the next message comes after about
     * 1000 ms, not 400.
     */
    private boolean alignTicks = false;

    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (TickCountDownTimer.this) {
                if (!cancelled) {
                    // The time left is derived from the fixed finishTime, so late messages do not
                    // add up to drift.
                    final long millisTillFinish = finishTime - SystemClock.elapsedRealtime();

                    if (millisTillFinish <= 0) {
                        onFinish();
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisTillFinish);

                        // 考虑到 onTick 执行花费的时间，计算 delay 的时间
                        long delay;
                        long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;

                        // Example: interval 1000 and 2500 ms left; an onTick taking 30 ms gives a
                        // delay of 970. An onTick taking 2300 ms gives -1300, which is raised to
                        // -300 and then to 700, so missed ticks are skipped instead of fired back
                        // to back.
                        if (millisTillFinish < countDownInterval) {
                            // Without alignment, 400 ms left and a 30 ms tick give 370, so
                            // onFinish lands near finishTime; a negative result is clamped to 0.
                            delay = (alignTicks ? countDownInterval : millisTillFinish) - lastTickDuration;
                            if (delay < 0) {
                                delay = 0;
                            }
                        } else {
                            delay = countDownInterval - lastTickDuration;

                            while (delay < 0) {
                                delay += countDownInterval;
                            }
                        }

                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        }
    };

    private static final int MSG = 1;

    public TickCountDownTimer(long millisInFuture, long countDownInterval, boolean alignTicks) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.alignTicks = alignTicks;
    }

    public TickCountDownTimer(long millisInFuture, long countDownInterval) {
        this(millisInFuture, countDownInterval, false);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized final void cancel() {
        cancelled = true;
        timerHandler.removeMessages(MSG);
    }

    /**
     * Replaces all three settings, then cancels and restarts, so the new duration counts from now.
     */
    public synchronized final void reset(final long millisInFutureValue,
                                         final long countDownIntervalValue, boolean alignTicks) {
        this.millisInFuture = millisInFutureValue;
        this.countDownInterval = countDownIntervalValue;
        this.alignTicks = alignTicks;
        this.cancel();
        this.start();
    }

    public synchronized final void start() {
        // Cleared first, so a timer that was cancelled earlier can run again.
        cancelled = false;

        // A non-positive duration calls onFinish now, and nothing is posted.
        if (millisInFuture <= 0) {
            onFinish();
            return;
        }

        // elapsedRealtime keeps the deadline independent of wall-clock changes.
        finishTime = SystemClock.elapsedRealtime() + millisInFuture;
        timerHandler.sendMessage(timerHandler.obtainMessage(MSG));
    }
}
