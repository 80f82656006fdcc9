/*
 * Reacts to pushed notices of a new experiment data file by queuing its download. The content is
 * parsed into PushConfigData, and its version is compared with the local experiment data version.
 * When they differ, the file is handed to DownloadManager, either at once or after a random delay
 * under scheduler task 1002.
 */
package com.alibaba.ut.abtest.event.internal;

import android.text.TextUtils;

import com.alibaba.evo.internal.push.PushConfigData;
import com.alibaba.ut.abtest.event.EventHolder;
import com.alibaba.ut.abtest.event.EventListener;
import com.alibaba.ut.abtest.event.PushEvent;
import com.alibaba.ut.abtest.internal.util.JsonUtils;
import com.alibaba.ut.abtest.internal.util.RandomDelayUtils;
import com.alibaba.ut.abtest.internal.util.TaskScheduler;
import com.alibaba.ut.abtest.internal.util.TrackUtils;
import com.alibaba.ut.abtest.internal.util.UTLog;

import app.boot.DownloadManager;
import app.boot.ABTestSdk;

/**
 * 实验数据EventListener
 *
 */
public class ExperimentDataListener implements EventListener<PushEvent> {

    @Override
    public void onEvent(EventHolder<PushEvent> holder) throws Exception {
        UTLog.debug("ExperimentDataV4EventListener", "onEvent");

        PushEvent pushEvent = holder.getEvent();
        if (null == pushEvent || TextUtils.isEmpty(pushEvent.getContent())) {
            UTLog.warn("ExperimentDataV4EventListener", "【实验数据V4】内容为空，停止处理！");
            return;
        }

        // The parsed config is final so the delayed Runnable below can capture it.
        final PushConfigData configData = JsonUtils.fromJson(pushEvent.getContent(), PushConfigData.class);

        if (null == configData) {
            UTLog.severe("ExperimentDataV4EventListener", "【实验数据V4】数据文件配置解析错误，配置内容：" + pushEvent.getContent());
            TrackUtils.trackAlarm("ServiceAlarm", "exp_json_illegal", "0", "", false);
            return;
        }

        // The versions are compared only for equality, so any differing version, older ones
        // included, is treated as new.
        if (configData.expVersion == ABTestSdk.getInstance().getExperimentManager().getExperimentDataVersion()) {

            UTLog.info("ExperimentDataV4EventListener", "【实验数据V4】数据文件未发现新版本, 本地版本=" + ABTestSdk.getInstance().getExperimentManager().getExperimentDataVersion());

            return;
        } else {

            UTLog.info("ExperimentDataV4EventListener", "【实验数据V4】数据文件发现新版本。最新版本=" + configData.expVersion + ", 本地版本=" + ABTestSdk.getInstance().getExperimentManager().getExperimentDataVersion());

            TrackUtils.trackCounter("ExperimentDataReachType", "push_" + pushEvent.getSource());

            try {
                long downloadDelay = ABTestSdk.getInstance().getConfigManager().getDownloadDelay();
                // The download starts at once when no delay is configured or no local data exists
                // yet (version 0).
                if (downloadDelay == 0L || ABTestSdk.getInstance().getExperimentManager().getExperimentDataVersion() == 0L) {
                    scheduleDownload(configData);
                } else {
                    // 1002为数据文件下载任务ID
                    if (!TaskScheduler.hasTask(1002)) {
                        // At most one delayed download waits under task 1002. If one is already
                        // pending, this push is dropped and the pending task downloads the config
                        // it captured earlier.
                        int delay = RandomDelayUtils.randomInt((int) downloadDelay);
                        UTLog.info("ExperimentDataV4EventListener", "【实验数据V4】数据文件下载任务" + delay + "毫秒后开始执行。");
                        TaskScheduler.postDelayed(1002, new Runnable() {

                            @Override
                            public void run() {
                                scheduleDownload(configData);
                            }
                        }, delay);
                    } else {
                        UTLog.info("ExperimentDataV4EventListener", "【实验数据V4】数据文件下载任务已等待执行，取消本次下载。");
                    }
                }
            } catch (Throwable e) {
                // Any failure while reading the delay or posting the task falls back to an
                // immediate download.
                scheduleDownload(configData);
            }

        }
    }

    private void scheduleDownload(PushConfigData configData) {
        // A returned id of zero or less means the task was not added. It is only logged, with no
        // retry.
        long ret = DownloadManager.getInstance().addDownloadTask(configData.expFile, configData.expFileMd5, configData.expVersion);
        if (ret <= 0) {
            UTLog.error("ExperimentDataV4EventListener", "【实验数据V4】数据文件下载任务添加失败，任务ID：" + ret);
        }
    }

}
