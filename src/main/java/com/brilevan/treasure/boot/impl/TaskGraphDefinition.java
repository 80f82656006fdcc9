package com.brilevan.treasure.boot.impl;

import com.taobao.android.job.core.i;

/**
 * The six task groups of the boot: each method adds its group's tasks and edges to a graph.
 */
public interface TaskGraphDefinition<T> {

    void addMainTasks(i<T> taskGroup);

    void addBackgroundTasks(i<T> taskGroup);

    void addSecondaryTasks(i<T> taskGroup);

    void addIdleTasks(i<T> taskGroup);

    void addLateTasks(i<T> taskGroup);

    void addFinalTasks(i<T> taskGroup);
}
