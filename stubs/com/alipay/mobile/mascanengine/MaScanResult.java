// Stand-in for the MA engine's single code result: the decoded text.
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanResult;

public class MaScanResult extends BQCScanResult {

    public String text;

    public MaScanResult(String text) {
        this.text = text;
    }
}
