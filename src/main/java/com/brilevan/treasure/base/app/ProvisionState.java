/*
 * Persists whether the app has been provisioned as one boolean in DataStore, false until set. It
 * also declares the listener that DtApplication implements.
 */
package com.brilevan.treasure.base.app;

import app.boot.DataStore;

public class ProvisionState {

    public static boolean isProvisioned() {
        return DataStore.getBoolean("seg_app", "dt_provision_state", false);
    }

    public static void setProvisioned(boolean value) {
        DataStore.putBoolean("seg_app", "dt_provision_state", value);
    }

    public interface ProvisionListener {
        void onProvisioned();
    }

}
