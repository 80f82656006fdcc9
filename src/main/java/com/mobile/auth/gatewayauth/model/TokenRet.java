package com.mobile.auth.gatewayauth.model;

import com.nirvana.tools.jsoner.JSONUtils;

/**
 * A token result: code and message, handed on as JSON text.
 */
public class TokenRet {

    private String code;
    private String msg;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String toJsonString() {
        return JSONUtils.toJson(this, null).toString();
    }
}
