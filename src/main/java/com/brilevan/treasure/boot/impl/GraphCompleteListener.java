package com.brilevan.treasure.boot.impl;

import com.taobao.android.job.core.e;
import com.taobao.android.job.core.task.d;

/**
 * Told when a graph run has completed, with the run's summary.
 */
public interface GraphCompleteListener<T, R> {

    void onComplete(e<T, R> graph, d summary);
}
