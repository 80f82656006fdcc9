// Stand-in for the A/B SDK's task scheduler: delayed tasks by id on the main looper.
package com.alibaba.ut.abtest.internal.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TaskScheduler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static boolean hasTask(int taskId) {
        return HANDLER.hasMessages(taskId);
    }

    public static void postDelayed(int taskId, Runnable task, long delayMillis) {
        Message message = Message.obtain(HANDLER, task);
        message.what = taskId;
        HANDLER.sendMessageDelayed(message, delayMillis);
    }
}
