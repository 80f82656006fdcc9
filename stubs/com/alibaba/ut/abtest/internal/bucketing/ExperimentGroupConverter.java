// Stand-in for the A/B SDK's converter from pushed groups to experiment models.
package com.alibaba.ut.abtest.internal.bucketing;

import com.alibaba.evo.internal.bucketing.model.ExperimentV5;
import com.alibaba.ut.abtest.internal.bucketing.model.ExperimentGroup;
import com.alibaba.ut.abtest.internal.bucketing.model.ExperimentGroupPO;

import java.util.ArrayList;
import java.util.List;

public class ExperimentGroupConverter {

    public static List<ExperimentGroup> toExperimentGroups(List<ExperimentGroupPO> groupPOs) {
        if (groupPOs == null) {
            return null;
        }
        List<ExperimentGroup> groups = new ArrayList<ExperimentGroup>();
        for (ExperimentGroupPO po : groupPOs) {
            groups.add(new ExperimentGroup(po.experimentId, po.groupId));
        }
        return groups;
    }

    public static ExperimentV5 toExperiment(ExperimentGroup group) {
        ExperimentV5 experiment = new ExperimentV5(group.getExperimentId());
        addGroup(experiment, group);
        return experiment;
    }

    public static void addGroup(ExperimentV5 experiment, ExperimentGroup group) {
        experiment.getGroups().add(group);
    }
}
