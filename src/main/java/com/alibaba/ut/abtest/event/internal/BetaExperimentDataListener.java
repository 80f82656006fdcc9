/*
 * Handles pushed beta experiment data and stores the experiments that target this device. The JSON
 * content is parsed and checked against the last accepted signature, which is the only state kept
 * between calls. Groups are then filtered to those whose beta device lists name this device, and
 * groups sharing an experiment id are merged into one experiment. The result is saved through the
 * experiment manager, or null is saved when no group matches.
 */
package com.alibaba.ut.abtest.event.internal;

import android.text.TextUtils;

import com.alibaba.evo.internal.bucketing.model.ExperimentV5;
import com.alibaba.ut.abtest.event.PushEvent;
import com.alibaba.ut.abtest.event.EventHolder;
import com.alibaba.ut.abtest.event.EventListener;
import com.alibaba.ut.abtest.internal.bucketing.ExperimentGroupConverter;
import com.alibaba.ut.abtest.internal.bucketing.model.ExperimentBetaDevice;
import com.alibaba.ut.abtest.internal.bucketing.model.ExperimentGroup;
import com.alibaba.ut.abtest.internal.bucketing.model.ExperimentGroupPO;
import com.alibaba.ut.abtest.internal.bucketing.model.ExperimentResponseData;
import com.alibaba.ut.abtest.internal.util.DeviceInfo;
import com.alibaba.ut.abtest.internal.util.DigestUtils;
import com.alibaba.ut.abtest.internal.util.JsonUtils;
import com.alibaba.ut.abtest.internal.util.TrackUtils;
import com.alibaba.ut.abtest.internal.util.UTLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.boot.ABTestSdk;

/**
 * Beta实验数据EventListener
 */
public class BetaExperimentDataListener implements EventListener<PushEvent> {

    /**
     * Signature of the last accepted payload, volatile so later calls on other threads see it. It
     * starts as null, so the first valid payload is always processed.
     */
    private volatile String lastSign;

    @Override
    public void onEvent(EventHolder<PushEvent> holder) throws Exception {
        UTLog.debug("BetaExperimentDataV4EventListener", "onEvent");

        PushEvent event = holder.getEvent();
        if (null == event || TextUtils.isEmpty(event.getContent())) {
            UTLog.warn("BetaExperimentDataV4EventListener", "【Beta实验数据】内容为空，停止处理！");
            return;
        }

        // Content that does not parse, or that has no sign, is rejected here before any signature
        // comparison.
        ExperimentResponseData experimentResponseData = JsonUtils.fromJson(event.getContent(), ExperimentResponseData.class);
        if (null == experimentResponseData || TextUtils.isEmpty(experimentResponseData.sign)) {
            UTLog.info("BetaExperimentDataV4EventListener", "【Beta实验数据】数据解析错误。内容：" + event.getContent());
            TrackUtils.trackAlarm("ServiceAlarm", "exp_beta_json_illegal", "0", "", false);
            return;
        }

        // The client id digest is prefixed so the same payload sign counts as new once the client
        // id changes. For example, digest "d1" plus sign "s9" gives "d1s9".
        String sign = DigestUtils.digest(ABTestSdk.getInstance().getClientId()) + experimentResponseData.sign;

        // An identical signature means this payload was already handled, so the method returns
        // before any tracking or saving.
        if (TextUtils.equals(sign, lastSign)) {
            // 检查sign
            UTLog.info("BetaExperimentDataV4EventListener", "【Beta实验数据V4】未发现新数据。本地数据签名：" + experimentResponseData.sign);
            return;
        }
        // The signature is stored before the groups are processed, so a repeated payload is
        // skipped even if a later step throws.
        lastSign = sign;

        TrackUtils.trackCounter("ExperimentDataReachType", "push_" + event.getSource());

        // This is null when the response has no groups, or a possibly empty list of the groups
        // that match this device.
        List<ExperimentGroupPO> experimentGroups = getBetaGroups(experimentResponseData);

        // Both counts feed only the changed/unchanged log below, not the save.
        int newExperiments = experimentGroups == null ? 0 : experimentGroups.size();
        int oldExperiments = ABTestSdk.getInstance().getExperimentManager().getBetaExperimentCount();

        if (null != experimentGroups && !experimentGroups.isEmpty()) {
            // If conversion yields null, this call saves nothing and leaves the stored beta
            // experiments as they were.
            List<ExperimentGroup> groups = ExperimentGroupConverter.toExperimentGroups(experimentGroups);
            if (null != groups) {
                // Experiments are keyed by experiment id. The first group of an id builds the
                // experiment, and later groups with the same id are appended to it.
                Map<String, ExperimentV5> experiments = new HashMap<String, ExperimentV5>();
                for (ExperimentGroup group : groups) {
                    ExperimentV5 experiment = experiments.get(group.getExperimentId());
                    if (null == experiment) {
                        experiment = ExperimentGroupConverter.toExperiment(group);
                        experiments.put(group.getExperimentId(), experiment);
                    } else {
                        ExperimentGroupConverter.addGroup(experiment, group);
                    }
                }
                if (!experiments.isEmpty()) {
                    ABTestSdk.getInstance().getExperimentManager().saveBetaExperiments(experiments.values(), null, null);
                }
            }

        } else {
            // 没有匹配的Beta实验分组时清空
            ABTestSdk.getInstance().getExperimentManager().saveBetaExperiments((Collection<ExperimentV5>)null, (String)null, (String)null);
        }

        // This is true whenever any group matched, even at the same count. With zero matches it is
        // true only if beta experiments existed before, e.g. old 2, new 0 gives true, while old 0,
        // new 0 gives false.
        boolean changed = newExperiments > 0 || newExperiments != oldExperiments;
        if (changed) {
            UTLog.info("BetaExperimentDataV4EventListener", "【Beta实验数据V4】数据发生变化，" + newExperiments + "个Beta实验分组，数据签名：" + experimentResponseData.sign);
        } else {
            UTLog.info("BetaExperimentDataV4EventListener",
                "【Beta实验数据V4】数据未发生变化，" + newExperiments + "个Beta实验分组，数据签名：" + experimentResponseData.sign);
        }
    }

    /**
     * Keeps the groups whose betaDevices match this device and skips groups with null betaDevices.
     * It returns null rather than an empty list when the response has no groups, and onEvent
     * treats both the same.
     */
    private List<ExperimentGroupPO> getBetaGroups(ExperimentResponseData responseData) {
        List<ExperimentGroupPO> groups = null;

        if (null != responseData.groups && !responseData.groups.isEmpty()) {
            groups = new ArrayList<ExperimentGroupPO>();

            for (ExperimentGroupPO groupPO : responseData.groups) {
                if (groupPO.betaDevices == null) {
                    continue;
                }

                if (matchesBetaDevice(groupPO.betaDevices)) {
                    groups.add(groupPO);
                }
            }
        }

        return groups;
    }

    /**
     * The device matches if any entry of type 1 with non-empty data contains this device's udid,
     * device id or client id.
     */
    private boolean matchesBetaDevice(List<ExperimentBetaDevice> betaDevices) {
        String udid = DeviceInfo.getInstance().getUdid();
        String deviceId = ABTestSdk.getInstance().getDeviceId();
        String clientId = ABTestSdk.getInstance().getClientId();
        String[] deviceIds = new String[] {udid, deviceId, clientId};
        for (ExperimentBetaDevice betaDevice : betaDevices) {
            // Only type 1 entries are compared. Entries of other types, or with null or empty
            // data, are ignored.
            if (null == betaDevice.data || betaDevice.data.isEmpty() || betaDevice.type != 1) {
                continue;
            }
            for (String id : deviceIds) {
                // Empty ids are skipped so that a missing identifier can never produce a match.
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                if (betaDevice.data.contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

}
