/*
 * Reads the upload URL on the caller's thread, then builds and posts the JSON body on a new
 * thread, so every outcome except a missing host reaches the callback off the caller's thread.
 * Each call opens its own thread and connection, and the connection is released in finally. The
 * response body comes from the input stream or the error stream, depending on the status code, and
 * only a 200 status counts as success.
 */
package app.boot;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads a feedback log record (biz code, log type and the caller's fields) as JSON to the upload
 * host named by the config key dt_devkit_config/logUploadUrl. Without that setting nothing is sent
 * and the callback fails.
 */
public class LogUploader {

    private static final String TAG = "LogUploader";

    private final Context context;

    public LogUploader(Context context) {
        this.context = context;
    }

    public void upload(final String bizCode, final String logType, final Map<String, String> fields,
                       final UploadCallback callback) {
        // An empty default makes a missing key and a blank value take the same NO_HOST path.
        final String url = ConfigCenter2.getInstance().getString("dt_devkit_config", "logUploadUrl", "");
        if (TextUtils.isEmpty(url)) {
            callback.onFailure("NO_HOST", "no upload host set", bizCode);
            return;
        }
        // There is no pool, so concurrent uploads each get their own thread, named by TAG.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("bizCode", bizCode);
                    body.put("logType", logType);
                    body.put("package", context.getPackageName());
                    body.put("utdid", DeviceInfo.getUtdid());
                    // The caller's map becomes a nested object under "fields" instead of being
                    // merged into the top level.
                    body.put("fields", new JSONObject(fields));
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    // Codes below 400 are read from the input stream and 400 or higher from the
                    // error stream, which can be null, hence the check giving "".
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String answer = in == null ? "" : read(in);
                    // Only exactly 200 succeeds: a 201 or 204 reaches onFailure with "201" or
                    // "204" as its code and the body as its detail.
                    if (code == HttpURLConnection.HTTP_OK) {
                        callback.onSuccess(bizCode, answer);
                    } else {
                        callback.onFailure(String.valueOf(code), "upload refused", answer);
                    }
                } catch (Exception e) {
                    // Failures while building the JSON, connecting, writing or reading all end
                    // here; String.valueOf turns a null message into "null".
                    AppLog.logError(TAG, "upload failed", e);
                    callback.onFailure("NETWORK_ERROR", String.valueOf(e.getMessage()), bizCode);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, TAG).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        // The collected bytes are decoded as UTF-8 whatever charset the response declares.
        return buffer.toString("UTF-8");
    }
}
