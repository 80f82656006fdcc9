package com.taobao.android.job.core;

/**
 * The policy a stage runs under. The constants of k are the policies.
 */
public interface ExecutionContext {
}
