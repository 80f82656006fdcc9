package com.mobile.auth.gatewayauth;

/**
 * Receives the JSON text of a token result.
 */
public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
