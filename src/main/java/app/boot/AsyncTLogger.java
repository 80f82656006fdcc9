/*
 * Forwards APM log calls to TLog at error level under the "apm" tag. Formatting and writing run on
 * a background executor, so the caller is not blocked. All arguments are joined into one message
 * string, and maps are rendered as JSON.
 */
package app.boot;

import com.taobao.tao.log.TLog;

import java.util.Map;

import org.json.JSONObject;

public class AsyncTLogger implements ApmLogSink {

    @Override
    public void log(String pageName, Object... input) {
        com.taobao.monitor.common.AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TLog.loge("apm", pageName, joinArgs(input));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String joinArgs(Object... values) {
        // Each non-null value is prefixed with "->", so (a, null, {k=1}) becomes "->a->{"k":1}".
        // Nulls are dropped, and an empty argument list gives "".
        if (values == null || values.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (Object val : values) {
            if (val == null) continue;
            String valOut;
            if (val instanceof Map) {
                valOut = toJson((Map) val);
            } else {
                valOut = val.toString();
            }
            sb.append("->");
            sb.append(valOut);
        }
        return sb.toString();
    }

    private String toJson(final Map map) {
        return new JSONObject(map).toString();
    }

}
