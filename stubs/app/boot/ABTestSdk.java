/*
 * Stand-in for the A/B test SDK's entry point (the listeners import it from app.boot). Only the
 * members the listeners call, doing plain bookkeeping: the device id, the delivery method, the saved
 * beta experiments and the update checks asked for. No client id, experiment data version or download
 * delay is set in this app.
 */
package app.boot;

import com.alibaba.evo.internal.bucketing.model.ExperimentV5;
import com.alibaba.ut.abtest.UTABMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ABTestSdk {

    private static final ABTestSdk INSTANCE = new ABTestSdk();

    private final ExperimentManager experimentManager = new ExperimentManager();
    private final ConfigManager configManager = new ConfigManager();
    private final PullService pullService = new PullService();
    private volatile String deviceId;
    private volatile UTABMethod method = UTABMethod.Pull;

    public static ABTestSdk getInstance() {
        return INSTANCE;
    }

    public String getClientId() {
        return null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public UTABMethod getMethod() {
        return method;
    }

    public void setMethod(UTABMethod method) {
        this.method = method;
    }

    public ExperimentManager getExperimentManager() {
        return experimentManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public PullService getPullService() {
        return pullService;
    }

    /** Beta experiments and update checks; no experiment data is stored (version 0). */
    public static class ExperimentManager {
        private final List<ExperimentV5> betaExperiments = new ArrayList<ExperimentV5>();
        private final List<String> updateChecks = new ArrayList<String>();

        public long getExperimentDataVersion() {
            return 0;
        }

        public synchronized int getBetaExperimentCount() {
            return betaExperiments.size();
        }

        /** Replaces the beta experiments; null clears them. The signatures are not kept. */
        public synchronized void saveBetaExperiments(Collection<ExperimentV5> experiments, String sign, String clientSign) {
            betaExperiments.clear();
            if (experiments != null) {
                betaExperiments.addAll(experiments);
            }
        }

        public synchronized void checkUpdate(boolean force, String reason) {
            updateChecks.add(reason);
        }

        public synchronized List<String> getUpdateChecks() {
            return new ArrayList<String>(updateChecks);
        }
    }

    /** The download delay in milliseconds: none is configured (0: download at once). */
    public static class ConfigManager {

        public long getDownloadDelay() {
            return 0;
        }
    }

    /** Pull-service update checks, kept; beta update checks are only asked for. */
    public static class PullService {
        private final List<String> updateChecks = new ArrayList<String>();

        public synchronized void checkUpdate(boolean force, String reason) {
            updateChecks.add(reason);
        }

        public synchronized void checkBetaUpdate(boolean force) {
        }

        public synchronized List<String> getUpdateChecks() {
            return new ArrayList<String>(updateChecks);
        }
    }
}
