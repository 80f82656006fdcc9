// Stand-in for the network SDK's protocol parameter builder: the parameters a request carries on the
// wire (api, version, business data as JSON, app key, time in seconds).
package mtopsdk.mtop.protocol.builder.impl;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.mtop.global.MtopConfig;

public class InnerProtocolParamBuilderImpl {

    public Map<String, String> buildParams(MtopConfig config, String api, String version,
                                           Map<String, String> data, long timeSeconds) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("api", api);
        params.put("v", version);
        params.put("data", JSON.toJSONString(data == null ? new LinkedHashMap<String, String>() : data));
        if (config != null && config.appKey != null) {
            params.put("appKey", config.appKey);
        }
        params.put("t", String.valueOf(timeSeconds));
        return params;
    }
}
