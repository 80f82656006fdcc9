// Stand-in for the scan SDK's engine type: an engine reports through its EngineCallback.
package com.alipay.mobile.bqcscanservice;

public abstract class BQCScanEngine {

    /** Marker of an engine's result callback; each engine's callback extends it. */
    public interface EngineCallback {
    }
}
