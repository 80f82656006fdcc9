// Stand-in for the network SDK's instance registry: one Mtop per instance id, each with its settings
// (MtopConfig); an instance counts as set up once its config has an app key.
package mtopsdk.mtop.intf;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.global.MtopConfig;

public class Mtop {
    private static final Map<String, Mtop> instanceMap = new ConcurrentHashMap<String, Mtop>();

    private final MtopConfig mtopConfig;

    private Mtop(String instanceId) {
        this.mtopConfig = new MtopConfig(instanceId);
    }

    /** The instance of that id, made on first use; the context may be null. */
    public static Mtop instance(String instanceId, Context context) {
        String id = TextUtils.isEmpty(instanceId) ? "INNER" : instanceId;
        Mtop mtop = instanceMap.get(id);
        if (mtop == null) {
            mtop = new Mtop(id);
            Mtop earlier = ((ConcurrentHashMap<String, Mtop>) instanceMap).putIfAbsent(id, mtop);
            if (earlier != null) {
                mtop = earlier;
            }
        }
        return mtop;
    }

    public MtopConfig getMtopConfig() {
        return mtopConfig;
    }

    public boolean isInited() {
        return !TextUtils.isEmpty(mtopConfig.appKey);
    }
}
