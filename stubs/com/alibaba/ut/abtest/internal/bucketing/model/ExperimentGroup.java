// Stand-in for the A/B SDK's experiment group model.
package com.alibaba.ut.abtest.internal.bucketing.model;

public class ExperimentGroup {

    private final String experimentId;
    private final String groupId;

    public ExperimentGroup(String experimentId, String groupId) {
        this.experimentId = experimentId;
        this.groupId = groupId;
    }

    public String getExperimentId() {
        return experimentId;
    }
}
