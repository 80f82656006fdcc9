package com.mobile.auth.gatewayauth.manager;

/**
 * Answer of a manager request: a result on success, an error otherwise.
 */
public interface RequestCallback<T, E> {

    void onSuccess(T result);

    void onError(E error);
}
