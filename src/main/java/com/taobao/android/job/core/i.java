package com.taobao.android.job.core;

import com.taobao.android.job.core.graph.TaskGraph;

/**
 * Adds tasks and edges to the graph of a stage.
 */
public class i<T> {

    private final TaskGraph<T> graph;

    private i(TaskGraph<T> graph) {
        this.graph = graph;
    }

    public static <T, R> i<T> a(e<T, R> stage) {
        return new i<>(stage.getGraph());
    }

    /**
     * Adds a task.
     */
    public i<T> b(T id) {
        graph.addNode(id);
        return this;
    }

    /**
     * Adds an edge: second runs after first. Missing tasks are added.
     */
    public i<T> a(T first, T second) {
        graph.addEdge(first, second);
        return this;
    }

    /**
     * Makes id the head of the graph: it runs before every other task that has no predecessor.
     */
    public i<T> a(T id) {
        graph.addNode(id);
        for (T root : graph.roots()) {
            if (!root.equals(id)) {
                graph.addEdge(id, root);
            }
        }
        return this;
    }
}
