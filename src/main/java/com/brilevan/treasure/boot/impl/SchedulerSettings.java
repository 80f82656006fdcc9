/*
 * Holds, fixed after build, what AbstractScheduler and BootContext read. taskGroups records
 * finished runs, taskProvider and resultHandler go into each created graph, and graphDefinition
 * receives each group's tasks. The Builder takes the first three and defaults the name to
 * "default". A result handler left unset becomes a new TaskResultHandler at build.
 */
package com.brilevan.treasure.boot.impl;

import com.taobao.android.job.core.task.g;

/**
 * What a scheduler is built from: the task registry, the group definition, the record of runs,
 * the handler that runs each task and a name.
 */
public class SchedulerSettings {

    final TaskGroups taskGroups;
    final g<String, Void> taskProvider;
    final TaskGraphDefinition<String> graphDefinition;
    final String name;
    final TaskResultHandler<String, Void> resultHandler;

    private SchedulerSettings(Builder builder) {
        this.taskGroups = builder.taskGroups;
        this.taskProvider = builder.taskProvider;
        this.graphDefinition = builder.graphDefinition;
        this.name = builder.name;
        // Defaulting here rather than in the Builder means passing null to withResultHandler also
        // gets the default handler.
        this.resultHandler = builder.resultHandler != null ? builder.resultHandler
                : new TaskResultHandler<String, Void>();
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private final TaskGroups taskGroups;
        private final g<String, Void> taskProvider;
        private final TaskGraphDefinition<String> graphDefinition;
        private String name = "default";
        private TaskResultHandler<String, Void> resultHandler;

        public Builder(TaskGroups taskGroups, g<String, Void> taskProvider,
                       TaskGraphDefinition<String> graphDefinition) {
            this.taskGroups = taskGroups;
            this.taskProvider = taskProvider;
            this.graphDefinition = graphDefinition;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withResultHandler(TaskResultHandler<String, Void> resultHandler) {
            this.resultHandler = resultHandler;
            return this;
        }

        /**
         * Each build makes a new settings object from the builder's current values; later builder
         * changes don't touch objects already built.
         */
        public SchedulerSettings build() {
            return new SchedulerSettings(this);
        }
    }
}
