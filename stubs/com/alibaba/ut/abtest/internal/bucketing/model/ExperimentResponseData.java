// Stand-in for the A/B SDK's pushed experiment data: a signature and the groups.
package com.alibaba.ut.abtest.internal.bucketing.model;

import java.util.List;

public class ExperimentResponseData {
    public String sign;
    public List<ExperimentGroupPO> groups;
}
