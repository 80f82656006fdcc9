/*
 * Reaches a system performance class through reflection. The static initializer loads it from a
 * framework jar, caches its constructor and four methods, and builds one shared instance. Each
 * public method passes its arguments to a cached method on that instance and unboxes the Integer
 * result, returning -1 when anything fails.
 */
package app.boot;

import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class MiuiBoosterHelper {
    private static Class boosterClass;
    private static Constructor boosterConstructor;
    public static final int CPU_LEVEL_0 = 0;
    public static final int CPU_LEVEL_1 = 1;
    public static final int CPU_LEVEL_2 = 2;
    public static final int CPU_LEVEL_3 = 3;
    private static Method checkPermissionMethod;
    private static Method initMethod;
    private static Object boosterInstance;
    private static Method requestCpuHighFreqMethod;
    private static Method cancelCpuHighFreqMethod;

    static {
        // The constructor is looked up first, so it is still set if a later method lookup fails,
        // and the instance still gets built. Any method that was not found stays null.
        try {
            boosterClass = new PathClassLoader("/system/framework/MiuiBooster.jar", ClassLoader.getSystemClassLoader()).loadClass("com.miui.performance.MiuiBoosterJNI");
            boosterConstructor = boosterClass.getConstructor();
            initMethod = boosterClass.getDeclaredMethod("initMiuiBooster", String.class, Integer.TYPE, String.class);
            requestCpuHighFreqMethod = boosterClass.getDeclaredMethod("requestCpuHighFreq", Integer.TYPE, Long.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Long.TYPE);
            cancelCpuHighFreqMethod = boosterClass.getDeclaredMethod("cancelCpuHighFreq", Integer.TYPE, Long.TYPE);
            checkPermissionMethod = boosterClass.getDeclaredMethod("checkPermission", Integer.TYPE, Integer.TYPE, Integer.TYPE, Long.TYPE);
        } catch (Exception e) {
            Log.e("MiuiBooster", "MiuiBooster() : Exception_1 = " + e);
        }
        // A separate try block keeps a failed lookup above apart from a failed construction in the
        // log.
        try {
            if (boosterConstructor != null) {
                boosterInstance = boosterConstructor.newInstance();
            }
        } catch (Exception e) {
            Log.e("MiuiBooster", "MiuiBooster() : Exception_2 = " + e);
        }
    }

    public static int checkPermission(int api, int pid, int uid, long vip) {
        // If loading failed, the cached method is null, so the call throws; that is caught and -1
        // comes back. Callers cannot tell this apart from a -1 returned by the booster itself.
        int result = -1;
        try {
            result = ((Integer) checkPermissionMethod.invoke(boosterInstance, new Object[]{Integer.valueOf(api), Integer.valueOf(pid), Integer.valueOf(uid), Long.valueOf(vip)})).intValue();
        } catch (Exception e) {
            Log.e("MiuiBooster", "check permission failed , e:" + e.toString());
        }
        return result;
    }

    public static int cancelCpuHighFreq(int rid, long timeout) {
        int result = -1;
        try {
            result = ((Integer) cancelCpuHighFreqMethod.invoke(boosterInstance, new Object[]{Integer.valueOf(rid), Long.valueOf(timeout)})).intValue();
        } catch (Exception e) {
            Log.e("MiuiBooster", "cancel cpu high failed, e:" + e.toString());
        }
        return result;
    }

    public static int requestCpuHighFreq(int clientUid, long vip, int api, int cpuCore, int level, long duration) {
        int result = -1;
        try {
            // Arguments are boxed in the reflected signature's order: int, long, int, int, int,
            // long.
            result = ((Integer) requestCpuHighFreqMethod.invoke(boosterInstance, new Object[]{Integer.valueOf(clientUid), Long.valueOf(vip), Integer.valueOf(api), Integer.valueOf(cpuCore), Integer.valueOf(level), Long.valueOf(duration)})).intValue();
        } catch (Exception e) {
            Log.e("MiuiBooster", "request cpu high failed , e:" + e.toString());
        }
        return result;
    }
}
