package com.taobao.android.job.core.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of one graph run: which tasks ran in which order and on which thread, which failed, and
 * when the run completed. The run completes when every task not flagged to skip run-completed has
 * finished; callbacks added with whenDone run then, on the thread that finished the last task.
 */
public class d {

    private final String graphName;
    private final long startTime = System.currentTimeMillis();
    private long endTime;
    private boolean done;
    private final List<String> finished = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();
    private final List<Runnable> doneCallbacks = new ArrayList<>();

    public d(String graphName) {
        this.graphName = graphName;
    }

    public String getGraphName() {
        return graphName;
    }

    public synchronized void recordFinished(Object id, String threadName, boolean success) {
        finished.add(id + "@" + threadName);
        if (!success) {
            failed.add(String.valueOf(id));
        }
    }

    public void whenDone(Runnable callback) {
        synchronized (this) {
            if (!done) {
                doneCallbacks.add(callback);
                return;
            }
        }
        callback.run();
    }

    public void markDone() {
        List<Runnable> callbacks;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            endTime = System.currentTimeMillis();
            callbacks = new ArrayList<>(doneCallbacks);
            doneCallbacks.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    @Override
    public synchronized String toString() {
        return "graph " + graphName + (done ? " done in " + (endTime - startTime) + " ms" : " running")
                + ", finished " + finished
                + (failed.isEmpty() ? "" : ", failed " + failed);
    }
}
