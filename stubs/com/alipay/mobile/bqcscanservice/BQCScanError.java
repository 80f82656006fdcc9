// Stand-in for the scan SDK's error report: an error code and its message.
package com.alipay.mobile.bqcscanservice;

public class BQCScanError {

    public final int code;
    public final String msg;

    public BQCScanError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
