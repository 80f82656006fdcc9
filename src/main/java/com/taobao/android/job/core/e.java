package com.taobao.android.job.core;

/**
 * A named task graph with what runs it: the stage that createGraph hands out. Fill it through
 * i.a(graph), then run it through a stage scheduler.
 */
public abstract class e<T, R> extends Stage<T, R> {
}
