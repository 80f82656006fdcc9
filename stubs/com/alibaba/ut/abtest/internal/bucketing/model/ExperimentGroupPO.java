// Stand-in for the A/B SDK's experiment group as pushed (JSON).
package com.alibaba.ut.abtest.internal.bucketing.model;

import java.util.List;

public class ExperimentGroupPO {
    public String experimentId;
    public String groupId;
    public List<ExperimentBetaDevice> betaDevices;
}
