package com.taobao.android.job.core;

/**
 * Run policies. DEFERRABLE: the run returns once the tasks that run on the calling thread are
 * done; the tasks its deferrer defers run on the executor and completion is reported later.
 */
public enum k implements ExecutionContext {
    DEFERRABLE
}
