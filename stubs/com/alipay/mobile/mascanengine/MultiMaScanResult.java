// Stand-in for the MA engine's result of one frame: every code found in it.
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanResult;

public class MultiMaScanResult extends BQCScanResult {

    public MaScanResult[] maScanResults;
}
