// Stand-in for the native-library loader's handle of one library: a name, a patch version and a
// preparation state (with a message telling why it failed).
package com.taobao.soloader;

public abstract class SoHandle {

    public enum State {
        INIT, PREPARING, PREPARED, FAILED;

        public String message;
    }

    protected volatile State state = State.INIT;
    private String patchVersion;

    public abstract String getName();

    public abstract void prepare();

    public String getVersion() {
        return patchVersion;
    }

    public void setPatchVersion(String patchVersion) {
        this.patchVersion = patchVersion;
    }

    public boolean isPrepared() {
        return state == State.PREPARED;
    }

    public State getState() {
        return state;
    }
}
