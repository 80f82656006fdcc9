package com.brilevan.treasure.boot.impl;

import com.taobao.android.job.core.task.d;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The graphs a scheduler has run, by name, with the summary of each one's last completed run.
 */
public class TaskGroups {

    private final Map<String, d> completed = new LinkedHashMap<>();

    public synchronized void onCompleted(String graphName, d summary) {
        completed.put(graphName, summary);
    }

    @Override
    public synchronized String toString() {
        return "TaskGroups" + completed.keySet();
    }
}
