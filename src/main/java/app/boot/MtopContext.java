package app.boot;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.network.domain.NetworkStats;
import mtopsdk.network.domain.Request;
import mtopsdk.network.domain.Response;

/**
 * State of one MTOP call as it passes the filters of a {@link MtopChainBase}: what the caller asks
 * for, what the request filters build from it, and what the response filters make of the answer.
 */
public class MtopContext {
    public final MtopConfig config;
    public final String apiName;
    public final String version;
    public String method = "GET";
    /** Business parameters; sent as the JSON "data" parameter. */
    public final Map<String, String> data = new LinkedHashMap<String, String>();
    /** More business parameters, merged into data by MtopFilter. */
    public ParamSource paramSource;
    public BaseMtopSigner signer;
    public String appSecret;
    public RetryPolicy retryPolicy;
    /** How often the request may be sent again (RetryFilter). */
    public int retryTimes;

    // Built by the request filters.
    public String baseUrl;
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public String authCode;
    public Map<String, String> protocolParams;
    public Request networkRequest;

    // Set by the sender and the response filters.
    public long startTime;
    public Response response;
    public NetworkStats stats;
    public JSONObject responseJson;
    public boolean fromCache;
    public int retryCount;
    /** True when RetryFilter wants the request sent again. */
    public boolean retry;
    public String errorCode;
    public String errorMessage;

    public MtopContext(MtopConfig config, String apiName, String version) {
        this.config = config;
        this.apiName = apiName;
        this.version = version;
    }

    /** Marks the call failed; filters return {@link MtopChainBase#STOP} after this. */
    public String fail(String code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
        return MtopChainBase.STOP;
    }

    /** The signer as env config, given this call's config; null when the signer is none. */
    BaseMtopEnvConfig envConfig() {
        if (signer instanceof BaseMtopEnvConfig) {
            signer.setConfig(config);
            return (BaseMtopEnvConfig) signer;
        }
        return null;
    }

    NetworkStats statsOrNew() {
        if (stats == null) {
            stats = response != null && response.stats != null ? response.stats : new NetworkStats();
        }
        return stats;
    }
}
