// Stand-in for the A/B SDK's experiment model: an id and its groups.
package com.alibaba.evo.internal.bucketing.model;

import com.alibaba.ut.abtest.internal.bucketing.model.ExperimentGroup;

import java.util.ArrayList;
import java.util.List;

public class ExperimentV5 {

    private final String experimentId;
    private final List<ExperimentGroup> groups = new ArrayList<ExperimentGroup>();

    public ExperimentV5(String experimentId) {
        this.experimentId = experimentId;
    }

    public String getExperimentId() {
        return experimentId;
    }

    public List<ExperimentGroup> getGroups() {
        return groups;
    }
}
