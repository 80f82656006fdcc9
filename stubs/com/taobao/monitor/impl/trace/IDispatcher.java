// Stand-in for the APM SDK's dispatcher interface: holds listeners that events are delivered to.
package com.taobao.monitor.impl.trace;

public interface IDispatcher<T> {
    void addListener(T listener);

    void removeListener(T listener);
}
