// Stand-in for the A/B SDK's event listener interface.
package com.alibaba.ut.abtest.event;

public interface EventListener<T> {
    void onEvent(EventHolder<T> holder) throws Exception;
}
