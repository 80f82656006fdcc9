package com.taobao.android.job.core.task;

/**
 * The summary a stage run returns; the same object is handed to graph completion listeners as d.
 */
public class ExecutionSummary extends d {

    public ExecutionSummary(String graphName) {
        super(graphName);
    }
}
