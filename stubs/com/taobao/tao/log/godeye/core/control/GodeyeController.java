// Stand-in for the log SDK's trace controller: holds the upload settings, the command store the app
// gives it and the reporters registered by link id; a message whose type is a link id is reported
// through that reporter. It has no joint point listener: nothing here follows the app's joint points.
package com.taobao.tao.log.godeye.core.control;

import android.app.Application;
import android.util.Log;

import com.taobao.tao.log.godeye.api.command.CommandStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.boot.JointPointListener;
import app.boot.ReportCallback;
import app.boot.TraceMessage;
import app.boot.TraceReporter;

public class GodeyeController {

    private static final GodeyeController INSTANCE = new GodeyeController();

    public String separator = "-";
    public final Map<String, TraceReporter> reporters = new ConcurrentHashMap<>();

    private Application application;
    private String appName;
    private String endpoint;
    private String secret;
    private volatile CommandStore commandStore;

    public static GodeyeController getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String appName, String endpoint) {
        this.application = application;
        this.appName = appName;
        this.endpoint = endpoint;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public CommandStore getCommandStore() {
        return commandStore;
    }

    public void setCommandStore(CommandStore commandStore) {
        this.commandStore = commandStore;
    }

    public JointPointListener getJointPointListener() {
        return null;
    }

    /** False when the message names no registered reporter. */
    public boolean handle(final TraceMessage message) {
        if (message == null || message.content == null || message.content.type == null) {
            return false;
        }
        TraceReporter reporter = reporters.get(message.content.type);
        if (reporter == null) {
            return false;
        }
        reporter.report(message.userId, message.content.data, new ReportCallback() {
            @Override
            public void onResult(boolean success, String detail) {
                Log.i("godeye", "report " + message.requestId + (success ? " done " : " failed ") + detail);
            }
        });
        return true;
    }
}
