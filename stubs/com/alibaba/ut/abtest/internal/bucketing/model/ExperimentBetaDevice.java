// Stand-in for the A/B SDK's beta device entry: a type and the device ids it names.
package com.alibaba.ut.abtest.internal.bucketing.model;

public class ExperimentBetaDevice {
    public int type;
    public String data;
}
