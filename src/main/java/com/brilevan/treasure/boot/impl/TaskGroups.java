package com.brilevan.treasure.boot.impl;

import com.taobao.android.job.core.task.d;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The graphs a scheduler has run, by name, with the summary of each one's last completed run.
 */
public class TaskGroups {

    private final Map<String, d> completed = new LinkedHashMap<>();

    public synchronized void onCompleted(String graphName, d summary) {
        completed.put(graphName, summary);
    }

    public synchronized d getSummary(String graphName) {
        return completed.get(graphName);
    }

    public synchronized List<String> getCompletedNames() {
        return new ArrayList<>(completed.keySet());
    }

    @Override
    public synchronized String toString() {
        return "TaskGroups" + completed.keySet();
    }
}
