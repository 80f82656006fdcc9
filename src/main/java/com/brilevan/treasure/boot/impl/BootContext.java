package com.brilevan.treasure.boot.impl;

import com.taobao.android.job.core.i;

/**
 * What a scheduler runs: the settings, and the task groups for each moment of the start. Head =
 * main tasks, tail = background tasks, idle = idle tasks, idle 5 s = secondary tasks, login =
 * final tasks, logout = late tasks.
 */
public class BootContext {

    final SchedulerSettings settings;

    public BootContext(SchedulerSettings settings) {
        this.settings = settings;
    }

    public void addAppCreateHeadTasks(i<String> graph) {
        settings.graphDefinition.addMainTasks(graph);
    }

    public void addAppCreateTailTasks(i<String> graph) {
        settings.graphDefinition.addBackgroundTasks(graph);
    }

    public void addIdleTasks(i<String> graph) {
        settings.graphDefinition.addIdleTasks(graph);
    }

    public void addIdle5sTasks(i<String> graph) {
        settings.graphDefinition.addSecondaryTasks(graph);
    }

    public void addLoginTasks(i<String> graph) {
        settings.graphDefinition.addFinalTasks(graph);
    }

    public void addLogoutTasks(i<String> graph) {
        settings.graphDefinition.addLateTasks(graph);
    }
}
