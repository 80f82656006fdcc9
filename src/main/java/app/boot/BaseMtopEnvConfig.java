/*
 * Base implementation of BaseMtopSigner that keeps the MtopConfig passed to setConfig and exposes
 * its environment mode, auth code and instance id to helpers in the same package. Because the
 * class is abstract, it leaves process, getSign and buildSignFromParams to concrete subclasses.
 * The signing and URL methods it does define return null here unless a subclass overrides them.
 */
package app.boot;

import android.support.annotation.NonNull;

import java.util.HashMap;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.global.MtopConfig;

public abstract class BaseMtopEnvConfig implements BaseMtopSigner {


    MtopConfig config = null;
    EnvModeEnum envMode = null;

    /**
     * set config
     */
    @Override
    public void setConfig(@NonNull MtopConfig config) {
        // A null argument sets config to null but leaves envMode at whatever an earlier call
        // stored, since envMode is copied only when config is non-null.
        this.config = config;
        if (this.config != null) {
            this.envMode = this.config.envMode;
        }
    }

    /**
     * Maps envMode to a number: PREPARE gives 1, TEST and TEST_SANDBOX both give 2, and ONLINE,
     * null or any other value gives 0. These codes are the ones MtopRequestConverter turns into
     * the ENVIRONMENT names online, pre and test.
     */
    int getEnvModeCode() {
        if (envMode == null) {
            return 0;
        }
        switch (envMode) {
            case PREPARE:
                return 1;
            case TEST:
                return 2;
            case TEST_SANDBOX:
                return 2;
            case ONLINE:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Returns the empty string when no config has been set, and otherwise config.authCode
     * unchanged.
     */
    String getAuthCode() {
        if (config != null) {
            return config.authCode;
        }
        return "";
    }

    /**
     * get mtop instanceId
     */
    String getInstanceId() {
        if (config != null) {
            return config.instanceId;
        }
        return "";
    }


    @Override
    public String buildSign(String appKey, String appSecret, int timestamp) {
        return null;
    }

    @Override
    public String buildSignWithParams(String data, String appKey, String appSecret, HashMap<String, String> params, int timestamp) {
        return null;
    }

    public String signParams(HashMap<String, String> params, String key) {
        return null;
    }

    @Override
    public String buildSignFromMaps(HashMap<String, String> params, HashMap<String, String> postHeaders) {
        return null;
    }

    @Override
    public HashMap<String, String> buildSignedParams(HashMap<String, String> appendParams, HashMap<String, String> startParams, String appKey, String appSecret, boolean isUseSecurity, String authToken) {
        return null;
    }

    @Override
    public String buildUrl(HashMap<String, String> urlParams, String originUrl){
        return null;
    }

}
