/*
 * Creates threads named prefix plus a counter starting at 1 (prefix1, prefix2, ...), each with the
 * factory's current priority.
 */
package app.boot;

import android.support.annotation.NonNull;

import com.brilevan.treasure.base.service.basic.ScheduleType;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    private final ScheduleType taskType;
    private final AtomicInteger threadCounter;
    private final String namePrefix;
    private int priority;

    public NamedThreadFactory(ScheduleType taskType, String prefix, int priority) {
        this.taskType = taskType;
        threadCounter = new AtomicInteger(1);
        this.namePrefix = prefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        // getAndIncrement on the atomic counter keeps names unique when threads are created
        // concurrently.
        Thread thread = new Thread(runnable, namePrefix + threadCounter.getAndIncrement());
        thread.setPriority(priority);
        return thread;
    }

    /**
     * Affects only threads created after the call; existing threads keep their priority.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
