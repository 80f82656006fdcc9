package app.boot;

import com.alibaba.health.pedometer.core.proxy.PermissionRequestProxy;

/**
 * An activity that asks the system for runtime permissions on the step counter's behalf and hands
 * the result to the callback of the same request code.
 */
public interface PermissionRequestHost {

    void requestPermissions(String[] permissions, int requestCode,
                            PermissionRequestProxy.PermissionsResultCallback callback);
}
