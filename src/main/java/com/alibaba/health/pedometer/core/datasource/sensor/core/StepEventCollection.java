/*
 * Keeps a bounded, ordered buffer of step sensor events, with the newest at the end and the oldest
 * dropped once capacity is reached. Reads hand back copies, so callers cannot change the stored
 * events. Mutating methods and reads lock on this object, while size and maxSize rely only on the
 * synchronized list.
 */
package com.alibaba.health.pedometer.core.datasource.sensor.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StepEventCollection {

    private List<StepSensorEvent> events;

    /**
     * Upper bound on stored events. Changing it with setMaxSize takes effect on the next add, not
     * immediately.
     */
    private int capacity;

    public StepEventCollection() {
        this(10);
    }

    public StepEventCollection(int size) {
        this.capacity = size;
        events = Collections.synchronizedList(new ArrayList<StepSensorEvent>());
    }

    public synchronized void setMaxSize(int maxSize) {
        this.capacity = maxSize;
    }

    public synchronized void add(StepSensorEvent event) {
        if (event == null) {
            return;
        }
        // If setMaxSize lowered capacity below the current size, the oldest events are evicted
        // until the new one fits.
        if (size() < capacity) {
            events.add(event);
        } else {
            // The isEmpty check stops the loop when capacity is zero or negative; the size test
            // that follows then fails and the event is dropped. Example: with capacity 10 and 10
            // stored, one event is removed and the new one is added.
            while (!events.isEmpty() && size() >= capacity) {
                events.remove(0);
            }
            if (size() < capacity) {
                events.add(event);
            }
        }
    }

    public synchronized void clear() {
        if (events.isEmpty()) {
            return;
        }
        events.remove(0);
        events.clear();
    }

    public synchronized StepSensorEvent get() {
        if (events.isEmpty()) {
            return null;
        }
        // copy of the most recent event
        StepSensorEvent event = events.get(events.size() - 1);
        return event.copy();
    }

    public synchronized StepSensorEvent get(int index) {
        // Only upper bounds are checked. Returns null for an index at or past either the stored
        // count or the capacity.
        if (index >= capacity || index >= size()) {
            return null;
        }
        return events.get(index).copy();
    }

    public int size() {
        return events.size();
    }

    public int maxSize() {
        return capacity;
    }

    public synchronized String print() {
        return JSON.toJSONString(events);
    }
}
