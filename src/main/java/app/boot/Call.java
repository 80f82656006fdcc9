/*
 * Wraps one request, hands its response to a ResponseCallback, and can be cancelled; CallFactory
 * creates calls.
 */
package app.boot;

import mtopsdk.network.domain.Request;

/**
 * describe a request call
 */
public interface Call {

    Request getRequest();

    void setCallback(ResponseCallback callback);

    void cancel();

    interface CallFactory {
        Call newCall(Request request);
    }
}
