/*
 * Contract for signing mtop requests and building their URLs. An implementation is given the
 * MtopConfig through setConfig. It produces signatures from a string, from app key and timestamp,
 * from parameter maps or from parameter and header maps. It also returns signed parameter maps and
 * rewritten URLs, and turns an ErrorResult into a string through process.
 */
package app.boot;

import android.support.annotation.NonNull;

import java.util.HashMap;

import mtopsdk.mtop.global.MtopConfig;

public interface BaseMtopSigner {

    String process(ErrorResult errorResult);


    /**
     * 组装自己的url
     */
    String buildUrl(HashMap<String, String> urlParams, String originUrl);

    /**
     * 获取签名的方法
     */
    String getSign(String originStr, String appSecret);

    String buildSign(String appKey, String appSecret, int timestamp);

    String buildSignWithParams(String data, String appKey, String appSecret, HashMap<String, String> params, int timestamp);


    String buildSignFromParams(HashMap<String, String> params, String appKey, String appSecret);


    HashMap<String, String> buildSignedParams(HashMap<String, String> appendParams, HashMap<String, String> startParams, String appKey, String appSecret, boolean isUseSecurity, String authToken);

    String buildSignFromMaps(HashMap<String, String> params, HashMap<String, String> startParams);

    /**
     * 设置config
     */
    void setConfig(@NonNull MtopConfig config);


    /**
     * Plain holder for a numeric code and a message, both public and set once in the constructor,
     * used as the argument to process.
     */
    class ErrorResult {
        public int code;
        public String message;

        public ErrorResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
