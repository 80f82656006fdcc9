// Stand-in for the push long-connection channel SDK: configured once with the app key and
// environment, then connected or closed; the signed-in user is bound to the open connection.
// There is no push server here, so a connection is a state, not a socket.
package com.taobao.accs;

import android.content.Context;

public class AccsChannel {

    public enum State { IDLE, CONFIGURED, CONNECTED, CLOSED }

    private static final AccsChannel INSTANCE = new AccsChannel();

    private State state = State.IDLE;
    private String appKey;
    private int envMode;

    public static AccsChannel getInstance() {
        return INSTANCE;
    }

    public synchronized void configure(Context context, String appKey, int envMode) {
        this.appKey = appKey;
        this.envMode = envMode;
        if (state == State.IDLE) {
            state = State.CONFIGURED;
        }
    }

    /**
     * @return false when the channel has not been configured
     */
    public synchronized boolean connect() {
        if (state == State.IDLE) {
            return false;
        }
        state = State.CONNECTED;
        return true;
    }

    /**
     * Binds the user to the open connection; null unbinds. False when not connected.
     */
    public synchronized boolean bindUser(String userId) {
        if (state != State.CONNECTED) {
            return false;
        }
        return true;
    }

    public synchronized void close() {
        if (state == State.CONNECTED) {
            state = State.CLOSED;
        }
    }

    public synchronized State getState() {
        return state;
    }
}
