package com.taobao.android.job.core.graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A directed acyclic graph of task ids. An edge (from, to) means that to runs only after from has
 * finished. Nodes keep the order in which they were added.
 */
public class TaskGraph<T> {

    private final Map<T, Set<T>> successors = new LinkedHashMap<>();
    private final Map<T, Set<T>> predecessors = new LinkedHashMap<>();

    public synchronized void addNode(T id) {
        if (id == null) {
            throw new IllegalArgumentException("task id is null");
        }
        if (!successors.containsKey(id)) {
            successors.put(id, new LinkedHashSet<T>());
            predecessors.put(id, new LinkedHashSet<T>());
        }
    }

    /**
     * Adds both nodes if missing. An edge that would close a cycle is refused.
     */
    public synchronized void addEdge(T from, T to) {
        if (from != null && from.equals(to)) {
            throw new IllegalArgumentException("self edge on " + from);
        }
        addNode(from);
        addNode(to);
        if (reaches(to, from)) {
            throw new IllegalArgumentException("edge " + from + " -> " + to + " closes a cycle");
        }
        successors.get(from).add(to);
        predecessors.get(to).add(from);
    }

    private boolean reaches(T start, T target) {
        List<T> stack = new ArrayList<>();
        Set<T> seen = new LinkedHashSet<>();
        stack.add(start);
        while (!stack.isEmpty()) {
            T node = stack.remove(stack.size() - 1);
            if (node.equals(target)) {
                return true;
            }
            if (seen.add(node)) {
                stack.addAll(successors.get(node));
            }
        }
        return false;
    }

    public synchronized Set<T> nodes() {
        return new LinkedHashSet<>(successors.keySet());
    }

    public synchronized Set<T> successorsOf(T id) {
        Set<T> set = successors.get(id);
        return set == null ? new LinkedHashSet<T>() : new LinkedHashSet<>(set);
    }

    public synchronized Set<T> predecessorsOf(T id) {
        Set<T> set = predecessors.get(id);
        return set == null ? new LinkedHashSet<T>() : new LinkedHashSet<>(set);
    }

    /**
     * Nodes without a predecessor, in the order they were added.
     */
    public synchronized Set<T> roots() {
        Set<T> roots = new LinkedHashSet<>();
        for (Map.Entry<T, Set<T>> entry : predecessors.entrySet()) {
            if (entry.getValue().isEmpty()) {
                roots.add(entry.getKey());
            }
        }
        return roots;
    }
}
