/*
 * A lazily created singleton that appends each requested deployment as a {version, url} pair and
 * logs it. getDeployments hands out a copy, so callers can iterate while new requests arrive.
 */
package app.boot;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the dynamic deployments a scanned code asks for: each is recorded (version and package
 * URL) and logged.
 */
public class DynamicDeployManager {

    private static final String TAG = "DynamicDeployManager";
    private static DynamicDeployManager instance;

    private final List<String[]> deployments = new ArrayList<>();

    /**
     * Synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized DynamicDeployManager getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicDeployManager();
        }
        return instance;
    }

    public synchronized void triggerDynamicDeployment(String targetVersion, String zipUrl) {
        deployments.add(new String[]{targetVersion, zipUrl});
        AppLog.logInfo(TAG, "dynamic deployment requested: version " + targetVersion + " from " + zipUrl);
    }

    public synchronized List<String[]> getDeployments() {
        return new ArrayList<>(deployments);
    }
}
