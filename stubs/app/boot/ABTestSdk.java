/*
 * Stand-in for the A/B test SDK's entry point (the listeners import it from app.boot). Only the
 * members the listeners call, doing plain bookkeeping: the client and device ids, the delivery
 * method, the stored experiment data version, the saved beta experiments, the download delay and the
 * update checks asked for.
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
    private volatile String clientId;
    private volatile String deviceId;
    private volatile UTABMethod method = UTABMethod.Pull;

    public static ABTestSdk getInstance() {
        return INSTANCE;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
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

    /** Stored experiment data and beta experiments; update checks are counted. */
    public static class ExperimentManager {
        private volatile long experimentDataVersion;
        private final List<ExperimentV5> betaExperiments = new ArrayList<ExperimentV5>();
        private final List<String> updateChecks = new ArrayList<String>();

        public long getExperimentDataVersion() {
            return experimentDataVersion;
        }

        public void setExperimentDataVersion(long version) {
            experimentDataVersion = version;
        }

        public synchronized int getBetaExperimentCount() {
            return betaExperiments.size();
        }

        public synchronized List<ExperimentV5> getBetaExperiments() {
            return new ArrayList<ExperimentV5>(betaExperiments);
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

    /** The configured download delay in milliseconds (0: download at once). */
    public static class ConfigManager {
        private volatile long downloadDelay;

        public long getDownloadDelay() {
            return downloadDelay;
        }

        public void setDownloadDelay(long downloadDelay) {
            this.downloadDelay = downloadDelay;
        }
    }

    /** Pull-service update checks, counted. */
    public static class PullService {
        private final List<String> updateChecks = new ArrayList<String>();
        private int betaUpdateChecks;

        public synchronized void checkUpdate(boolean force, String reason) {
            updateChecks.add(reason);
        }

        public synchronized void checkBetaUpdate(boolean force) {
            betaUpdateChecks++;
        }

        public synchronized List<String> getUpdateChecks() {
            return new ArrayList<String>(updateChecks);
        }

        public synchronized int getBetaUpdateChecks() {
            return betaUpdateChecks;
        }
    }
}
