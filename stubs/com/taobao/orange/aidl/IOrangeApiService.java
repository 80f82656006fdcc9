// Stand-in for the config-center SDK's service interface: the values of one namespace.
package com.taobao.orange.aidl;

import java.util.Map;

public interface IOrangeApiService {
    Map<String, String> getConfigs(String namespace);
}
