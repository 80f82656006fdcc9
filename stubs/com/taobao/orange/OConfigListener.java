// Stand-in for the config-center SDK's listener type: told when a namespace's values change.
package com.taobao.orange;

import java.util.Map;

public interface OConfigListener {
    void onConfigUpdate(String namespace, Map<String, String> args);
}
