package app.boot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runtime figures recorded with a block report: the scene, the heap in use and its limit, the thread
 * count.
 */
public class BlockInfoProvider {

    private static final BlockInfoProvider INSTANCE = new BlockInfoProvider();

    public static BlockInfoProvider getInstance() {
        return INSTANCE;
    }

    public JSONObject getInfo(String scene) {
        Runtime runtime = Runtime.getRuntime();
        JSONObject info = new JSONObject();
        try {
            info.put("scene", scene);
            info.put("heapUsed", runtime.totalMemory() - runtime.freeMemory());
            info.put("heapMax", runtime.maxMemory());
            info.put("threadCount", Thread.activeCount());
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        return info;
    }
}
