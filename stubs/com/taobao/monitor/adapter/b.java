// Stand-in for the APM SDK's task log adapter: a(name) logs a task event, b(name) a task error.
package com.taobao.monitor.adapter;

import android.util.Log;

public class b {

    public static void a(String taskName) {
        Log.i("apm-task", String.valueOf(taskName));
    }

    public static void b(String taskName) {
        Log.e("apm-task", String.valueOf(taskName));
    }
}
