// Stand-in for the A/B SDK's event wrapper handed to listeners.
package com.alibaba.ut.abtest.event;

public class EventHolder<T> {

    private final T event;

    public EventHolder(T event) {
        this.event = event;
    }

    public T getEvent() {
        return event;
    }
}
