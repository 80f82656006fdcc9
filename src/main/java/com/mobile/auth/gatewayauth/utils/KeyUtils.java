package com.mobile.auth.gatewayauth.utils;

import com.mobile.auth.gatewayauth.model.TokenRet;

/**
 * Error codes of the gateway helpers.
 */
public class KeyUtils {

    /**
     * Whether errors use the six-digit codes ("6000xx") rather than the older negative ones.
     */
    public static boolean useNewErrorCodes = true;

    /**
     * The error text for a code and message: the JSON of a token result carrying both, so the
     * same pair always gives the same text.
     */
    public static String deriveKey(String code, String msg) {
        TokenRet ret = new TokenRet();
        ret.setCode(code);
        ret.setMsg(msg);
        return ret.toJsonString();
    }
}
