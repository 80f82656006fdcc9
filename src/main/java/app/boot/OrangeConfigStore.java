/*
 * SoConfig that keeps settings and the last patch update in the "sp_soLoader" SharedPreferences
 * file and lets the OrangeConfig group "so_loader_group" override what it reads. When that group
 * changes, each key in SoStatus.keys_to_save is synced from the remote config, with special
 * handling for the wait time and the switch. parseUpdateResponse validates an update response,
 * prepares a handle per so, keeps the newest version per name and saves the response, which
 * loadHandles parses again later. A change of app version wipes the saved update data and deletes
 * the old version's patch directory.
 */
package app.boot;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;
import com.taobao.soloader.SoHandle;
import com.taobao.soloader.SoLoaderContext;
import com.taobao.soloader.SoLog;
import com.taobao.soloader.SoMonitor;
import com.taobao.soloader.SoStatus;
import com.taobao.soloader.SoUtils;
import com.taobao.soloader.object.PatchObject;
import com.taobao.soloader.object.SoConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Config store backed by Orange config + SharedPreferences.
 */
public class OrangeConfigStore extends SoConfig {
    private static final String GROUP_NAME = "so_loader_group";
    private static final String INNER_DIR_NAME = "sp_soLoader";

    private SharedPreferences sharedPreferences;
    private Application application;
    private OrangeConfig orangeConfig;

    /**
     * The version check runs before the listener is registered, so data from another app version
     * is cleared before any remote value is synced. Without an application nothing is stored and
     * every read returns its default.
     */
    public OrangeConfigStore(Application application) {
        super();
        sharedPreferences = null;
        this.application = null;
        orangeConfig = null;
        if (application != null) {
            this.application = application;
            ensurePreferences();
            checkAppVersion();
            String[] groups = {GROUP_NAME};
            try {
                orangeConfig = OrangeConfig.getInstance();
                if (orangeConfig != null) {
                    orangeConfig.registerListener(groups, new OConfigListener() {
                        @Override
                        public void onConfigUpdate(String namespace, Map<String, String> configs) {
                            // Every saved key is checked, not only those present in configs.
                            if (GROUP_NAME.equals(namespace)) {
                                for (String key : SoStatus.keys_to_save) {
                                    OrangeConfigStore.this.syncOrangeConfig(key);
                                }
                            }
                        }
                    }, true);
                }
            } catch (Throwable e) {
                SoLog.logError(e);
            }
        }
    }

    /**
     * Any mismatch between the stored and current app version triggers a purge, including the
     * first launch when nothing is stored.
     */
    private void checkAppVersion() {
        String currentAppVersion = SoLoaderContext.getInstance().getAppVersion();
        String preAppVersion = getLocalString("preAppVersion", "");
        if (!TextUtils.equals(preAppVersion, currentAppVersion)) {
            purgeSoData(preAppVersion);
        }
    }

    private void purgeSoData(String appVersion) {
        String soDir = SoLoaderContext.getInstance().getRootDir();
        String updateDirName = "dir_soLoader" + File.separator + appVersion;
        // The current version is recorded first, so the purge runs once per version change.
        // Clearing names and update data means loadHandles returns nothing from the old version.
        putValue("preAppVersion", SoLoaderContext.getInstance().getAppVersion());
        putValue("names", "");
        putValue("so_loader_update_data", "");
        if (!TextUtils.isEmpty(soDir) && !TextUtils.isEmpty(updateDirName)) {
            SoLog.logDebug("soLoader purge " + appVersion);
            final File soDirFile = new File(soDir, updateDirName);
            if (soDirFile.exists()) {
                // Deletion runs on the context's executor, so the constructor does not wait for
                // the files to be removed.
                SoLoaderContext.getInstance().execute(new Runnable() {
                    public void run() {
                        SoUtils.deleteFile(soDirFile);
                    }
                });
            }
        }
    }

    /**
     * Does nothing when the remote value equals the local one; the local default comes from
     * configItems.
     */
    private void syncOrangeConfig(String key) {
        if (orangeConfig != null) {
            String currentLocalValue = getLocalString(key, configItems.get(key).defaultValue);
            String newVal = orangeConfig.getConfig(GROUP_NAME, key, currentLocalValue);
            if (!TextUtils.equals(newVal, currentLocalValue)) {
                // The wait time is handed to setWaitTime instead of being stored, and an
                // unparsable value falls back to 100.
                if ("if_has_wait_time".equals(key)) {
                    long time = 100;
                    try {
                        time = Long.parseLong(newVal);
                    } catch (Throwable e) {
                        SoLog.logError(e);
                    }
                    setWaitTime(time);
                } else if (!"switch".equals(key)) {
                    putValue(key, newVal);
                } else {
                    // Only a change from "false" to "true" fires onSwitchOn; any change is then
                    // stored.
                    if ("false".equals(currentLocalValue) && "true".equals(newVal)) {
                        SoLoaderContext.getInstance().onSwitchOn();
                    }
                    SoLog.logInfo("soLoader set  switch " + newVal);
                    putValue(key, newVal);
                }
            }
        }
    }

    /**
     * Falls back to the given default when there is no SharedPreferences, that is, when no
     * application was supplied.
     */
    public String getLocalString(String key, String value) {
        ensurePreferences();
        if (sharedPreferences == null) {
            return value;
        }
        return sharedPreferences.getString(key, value);
    }

    /**
     * The remote value wins. The stored value, or the caller's default, is used when OrangeConfig
     * has no value or is absent.
     */
    @Override
    public String getValue(String key, String value) {
        String localValueStr = getLocalString(key, value);
        if (orangeConfig == null) {
            return localValueStr;
        }
        return orangeConfig.getConfig(GROUP_NAME, key, localValueStr);
    }

    @Override
    public synchronized void putValue(String key, String value) {
        ensurePreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    private void ensurePreferences() {
        if (sharedPreferences == null && application != null) {
            sharedPreferences = application.getSharedPreferences(INNER_DIR_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Picks the handle type from the URL's ending: "zip" gives a PatchPreparer, "so" gives a
     * DownloadSoPatch, and anything else is reported as INVALID_DOWNLOAD_URL with the URL
     * appended. prepare is started through SoUtils.runTask, and isPrepared is read right after it
     * returns; a handle not prepared by then yields null. A zip handle is replaced by the patches
     * it holds.
     */
    private List<SoHandle> preparePatches(PatchObject patchInfo) {
        SoHandle patch;
        if (!SoUtils.isValidPatch(patchInfo)) {
            return null;
        }
        if (patchInfo.downloadUrl.endsWith("zip")) {
            patch = new PatchPreparer(patchInfo);
        } else if (patchInfo.downloadUrl.endsWith("so")) {
            patch = new DownloadSoPatch(patchInfo);
        } else {
            SoStatus.ErrorInfo error = SoStatus.INVALID_DOWNLOAD_URL.newError();
            error.message += patchInfo.downloadUrl;
            SoMonitor.report(error, null);
            patch = null;
        }
        if (patch == null) {
            return null;
        }
        final SoHandle handle = patch;
        SoUtils.runTask(new Runnable() {
            public void run() {
                handle.prepare();
            }
        }, "prepareSo");
        if (!patch.isPrepared()) {
            return null;
        }
        List<SoHandle> patches = new ArrayList<SoHandle>();
        if (patch instanceof PatchPreparer) {
            patches.addAll(((PatchPreparer) patch).getPatches());
        } else {
            patches.add(patch);
        }
        return patches;
    }

    /**
     * Returns null when any required part is missing, when hasUpdate is not "true", or when
     * baseVersion differs from the current app version. Returns an empty map when rollback is
     * "true". A later handle replaces an earlier one of the same name only when its parsed version
     * is greater, so on equal versions the first one is kept. The response and the names are saved
     * only on this path.
     */
    public Map<String, SoHandle> parseUpdateResponse(JSONObject response) {
        if (response == null) {
            return null;
        }
        JSONObject data = response.getJSONObject("data");
        if (data == null) {
            return null;
        }
        String hasUpdate = data.getString("hasUpdate");
        if (TextUtils.isEmpty(hasUpdate) || !"true".equals(hasUpdate)) {
            return null;
        }
        JSONObject sopatch = data.getJSONObject("sopatch");
        if (sopatch == null) {
            return null;
        }
        if ("true".equals(sopatch.getString("rollback"))) {
            return new HashMap<String, SoHandle>();
        }
        String baseVersion = sopatch.getString("baseVersion");
        if (TextUtils.isEmpty(baseVersion) || !TextUtils.equals(baseVersion, SoLoaderContext.getInstance().getAppVersion())) {
            return null;
        }
        JSONArray solist = sopatch.getJSONArray("solist");
        if (solist == null || solist.isEmpty()) {
            return null;
        }
        List<PatchObject> patchObjectList = PatchObject.create(baseVersion, solist);
        if (patchObjectList == null || patchObjectList.isEmpty()) {
            return null;
        }
        Map<String, SoHandle> handles = new HashMap<String, SoHandle>();
        for (int j = 0; j < patchObjectList.size(); j++) {
            List<SoHandle> handleList = preparePatches(patchObjectList.get(j));
            if (handleList != null) {
                for (SoHandle handle : handleList) {
                    String name = handle.getName();
                    SoHandle oldhandle = null;
                    boolean add = false;
                    if (handles.containsKey(name)) {
                        oldhandle = handles.get(name);
                        if (oldhandle == null) {
                            add = true;
                        } else if (SoUtils.parseVersion(oldhandle.getVersion()) < SoUtils.parseVersion(handle.getVersion())) {
                            add = true;
                        }
                    } else {
                        add = true;
                    }
                    if (add) {
                        handles.put(name, handle);
                    }
                }
            }
        }
        putValue("so_loader_update_data", JSON.toJSONString(response));
        putValue("names", SoUtils.join(new ArrayList(handles.keySet())));
        return handles;
    }

    /**
     * Any parse or processing error is logged and gives null.
     */
    private Map<String, SoHandle> parseUpdateJson(String response) {
        try {
            return parseUpdateResponse(JSON.parseObject(response));
        } catch (Throwable e) {
            SoLog.logError(e);
            return null;
        }
    }

    /**
     * Re-runs the full validation and preparation on the saved response, so each patch is prepared
     * again.
     */
    @Override
    public Map<String, SoHandle> loadHandles() {
        return parseUpdateJson(getLocalString("so_loader_update_data", ""));
    }
}
