// Stand-in for the network SDK's per-instance settings: app key, auth code, environment and the host
// that requests of each environment go to (a setting; tests name a loopback host).
package mtopsdk.mtop.global;

import java.util.EnumMap;
import java.util.Map;

import mtopsdk.mtop.domain.EnvModeEnum;

public class MtopConfig {
    public final String instanceId;
    public String appKey;
    public String authCode;
    public EnvModeEnum envMode = EnvModeEnum.ONLINE;
    /** Base URL ("scheme://host[:port]") per environment. */
    public final Map<EnvModeEnum, String> hosts = new EnumMap<EnvModeEnum, String>(EnvModeEnum.class);

    public MtopConfig(String instanceId) {
        this.instanceId = instanceId;
    }
}
