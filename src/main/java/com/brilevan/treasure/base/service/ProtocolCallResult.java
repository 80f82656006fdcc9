/*
 * Carries the outcome of a protocol call: a success flag, an error code from the constants below,
 * a message and the call's return value. The fields are public and mutable, so callers fill them
 * directly or through the three-argument constructor.
 */
package com.brilevan.treasure.base.service;

import android.support.annotation.Keep;

/**
 * 协议调用结果
 */
@Keep
public class ProtocolCallResult {

    /**
     * The one success code; each failure code below lies in the 400 to 407 range.
     */
    public static final int ERROR_CODE_SUCCESS = 200;
    public static final int ERROR_CODE_NO_PROTOCOL_SERVICE = 400;
    public static final int ERROR_CODE_EMPTY_SERVICE_MANE = 401;
    public static final int ERROR_CODE_EMPTY_METHOD_MANE = 402;
    public static final int ERROR_CODE_INVALID_SERVICE_MANE = 403;
    public static final int ERROR_CODE_INVALID_METHOD_MANE = 404;
    public static final int ERROR_CODE_INVALID_PARAMS_FORMAT = 405;
    public static final int ERROR_CODE_INVALID_PARAMS_COUNT = 406;
    public static final int ERROR_CODE_INVALID_PARAMS_TYPES = 407;

    public boolean success;
    public int errorCode;
    public String errorMsg;
    public Object result;

    public ProtocolCallResult() {}

    public ProtocolCallResult(boolean success, int errorCode, String errorMsg) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

}
