// Stand-in for the scan SDK's result base type.
package com.alipay.mobile.bqcscanservice;

public class BQCScanResult {
}
