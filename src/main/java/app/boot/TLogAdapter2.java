/*
 * Implements ILog by forwarding each call to TLog: a and d go to logd, b to loge, c to logi and e
 * to logw. The three-argument forms other than b append a newline and the throwable's message, so
 * its stack trace is dropped; b passes the throwable itself to TLog.loge. a(int) decides whether a
 * level is logged by comparing it with TLog's configured level.
 */
package app.boot;

import android.taobao.windvane.util.log.ILog;
import android.taobao.windvane.util.m;

import com.taobao.tao.log.TLog;
import com.taobao.tlog.adapter.AdapterForTLog;

/**
 * TLog Adapter
 */

public class TLogAdapter2 implements ILog {

    public TLogAdapter2() {
        m.a(true);
    }


    @Override
    public void a(String tag, String message) {
        TLog.logd(tag, message);
    }

    @Override
    public void a(String tag, String message, Throwable error) {
        if (error != null) {
            // String concatenation turns a null message into the text null, so an exception
            // without a message logs the text followed by a line reading null.
            TLog.logd(tag, message + "\n" + error.getMessage());
        } else {
            TLog.logd(tag, message);
        }
    }

    @Override
    public void b(String tag, String message) {
        TLog.loge(tag, message);
    }

    @Override
    public void b(String tag, String message, Throwable error) {
        TLog.loge(tag, message, error);
    }

    @Override
    public void c(String tag, String message) {
        TLog.logi(tag, message);
    }

    @Override
    public void c(String tag, String message, Throwable error) {
        if (error != null) {
            TLog.logi(tag, message + "\n" + error.getMessage());
        } else {
            TLog.logi(tag, message);
        }
    }

    @Override
    public void d(String tag, String message) {
        TLog.logd(tag, message);
    }

    @Override
    public void d(String tag, String message, Throwable error) {
        if (error != null) {
            TLog.logd(tag, message + "\n" + error.getMessage());
        } else {
            TLog.logd(tag, message);
        }
    }

    @Override
    public void e(String tag, String message) {
        TLog.logw(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable error) {
        if (error != null) {
            TLog.logw(tag, message + "\n" + error.getMessage());
        } else {
            TLog.logw(tag, message);
        }
    }

    @Override
    public boolean a(int logLevel) {

        // judge if to log according to log level
        String level = AdapterForTLog.getLogLevel();
        // Returns false when the configured level, m.a or its entry is null; otherwise true when
        // the entry for the configured level is at most logLevel, e.g. entry 3 and logLevel 4
        // gives true, logLevel 2 gives false.
        return (null != level && null != m.a && null != m.a.get(level) && m.a.get(level) <= logLevel);
    }

}
