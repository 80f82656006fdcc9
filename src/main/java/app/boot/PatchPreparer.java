/*
 * Prepares native library patches for one patch object. The constructor fixes the patch zip path
 * and reads any patch list cached under the patch version. prepare moves the task to PREPARING,
 * then tries the cached list first and falls back to fetching, verifying and splitting the patch,
 * writing the split list back to the same cache key. Both routes feed addPatch, which keeps only
 * patches matching the device CPU type and the app version, and getPatches exposes the result.
 */
package app.boot;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taobao.soloader.PatchLog;
import com.taobao.soloader.PatchManager;
import com.taobao.soloader.PatchRecorder;
import com.taobao.soloader.PatchResult;
import com.taobao.soloader.PatchTask;
import com.taobao.soloader.PatchUtils;
import com.taobao.soloader.object.PatchObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PatchPreparer extends PatchTask {
    /**
     * The patches accepted for this device, filled by addPatch during prepare.
     */
    private final List<SoPatch> patches;
    /**
     * Patch entries from the config cache, or from the latest fetch, which are written back to the
     * cache.
     */
    private final List<PatchObject> cachedPatches;
    private final PatchObject patchObject;
    /**
     * When the patch object is invalid or no patch directory is returned, the file path is left
     * unset and no cache is read, and prepare later returns at once on an invalid object.
     */
    public PatchPreparer(PatchObject patchObject) {
        this.patches = new ArrayList();
        this.cachedPatches = new ArrayList();
        this.patchObject = patchObject;
        if (PatchUtils.isValid(patchObject)) {
            String patchPath = PatchManager.getInstance().getPatchDir(patchObject.baseVersion, patchObject.patchVersion);
            if (!TextUtils.isEmpty(patchPath)) {
                this.patchObject.patchFilePath = new File(patchPath, patchObject.patchVersion + ".zip").getAbsolutePath();
                this.loadCachedPatches();
            }
        }
    }

    /**
     * Each cached entry must pass verification. If the second of three fails, the first has
     * already been added, so patches is cleared, leaving a partial set out of use before the fetch
     * path runs.
     */
    private boolean applyLocalPatches() {
        if (this.cachedPatches.isEmpty()) {
            return false;
        }
        for (int i = 0; i < this.cachedPatches.size(); i += 1) {
            PatchObject patch = this.cachedPatches.get(i);
            PatchResult result = PatchUtils.verify(patch);
            if (result != PatchResult.SUCCESS) {
                this.patches.clear();
                return false;
            }
            this.addPatch(patch);
        }
        return true;
    }

    /**
     * Reads the JSON array stored under the patch version key. Any parse or store error is logged
     * and leaves the cached list as loaded so far.
     */
    private void loadCachedPatches() {
        try {
            OrangeConfigStore configStore = PatchManager.getInstance().getConfigStore();
            String cacheKey = this.getCachedVersion();
            if (configStore != null && !TextUtils.isEmpty(cacheKey)) {
                String json = configStore.getLocalString(cacheKey, "");
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                JSONArray array = JSON.parseArray(json);
                for (int i = 0; i < array.size(); i += 1) {
                    PatchObject patch = array.getObject(i, PatchObject.class);
                    this.cachedPatches.add(patch);
                }
            }
        } catch (Throwable t) {
            PatchLog.error(t);
        }
    }

    public List<SoPatch> getPatches() {
        return this.patches;
    }


    /**
     * Only a successful fetch followed by successful verification changes anything. Otherwise the
     * task stays in its current stage and prepare marks it PREPARED.
     */
    private void fetchAndCachePatches() {
        try {
            if (PatchUtils.fetch(this.patchObject) != PatchResult.SUCCESS) {
                return;
            }
            if (PatchUtils.verify(this.patchObject) == PatchResult.SUCCESS) {
                List<PatchObject> patchObjects = PatchUtils.parsePatches(this.patchObject);
                if (patchObjects != null && !patchObjects.isEmpty()) {
                    // The old cached list is cleared only when the parse yields entries, so an
                    // empty parse still writes the previous list back below.
                    this.cachedPatches.clear();
                    Iterator patchIter = patchObjects.iterator();
                    while (patchIter.hasNext()) {
                        PatchObject partial = (PatchObject) patchIter.next();

                        // Parts take the parent's versions and URL, so addPatch compares the
                        // parent's base version with the app version.
                        partial.baseVersion = this.patchObject.baseVersion;
                        partial.patchVersion = this.patchObject.patchVersion;
                        partial.downloadUrl = this.patchObject.downloadUrl;
                        this.addPatch(partial);
                        this.cachedPatches.add(partial);
                    }
                }
                String cacheKey = this.getCachedVersion();
                OrangeConfigStore configStore = PatchManager.getInstance().getConfigStore();
                if (!TextUtils.isEmpty(cacheKey) && configStore != null) {
                    // Stored as a JSON array under the same key that loadCachedPatches reads, so
                    // the next run can skip fetching.
                    configStore.putValue(cacheKey, JSON.toJSONString(this.cachedPatches));
                }
                PatchRecorder.record(this.patchObject.patchVersion);
            }
        } catch (Throwable uncaught) {
            // Any exception fails the task and attaches its error info to the FAILED stage, which
            // prepare then keeps.
            stage = PatchTask.Stage.FAILED;
            stage.error = PatchUtils.getErrorInfo(uncaught);
            uncaught.printStackTrace();
        }
    }


    private String getCachedVersion() {
        if (PatchUtils.isValid(this.patchObject)) {
            return this.patchObject.patchVersion;
        }
        return null;
    }

    /**
     * Null, another CPU type or a base version differing from the running app version are dropped
     * without error.
     */
    private void addPatch(PatchObject patch) {
        if (patch == null) {
            return;
        }
        String currentArch = PatchUtils.getCpuType();
        if (!TextUtils.equals(patch.cpuType, currentArch)) {
            return;
        }
        String appVersion = PatchManager.getInstance().getAppVersion();
        if (!TextUtils.equals(patch.baseVersion, appVersion)) {
            return;
        }
        SoPatch soPatch = new SoPatch(patch.patchFilePath);
        soPatch.setPatchVersion(patch.patchVersion);
        this.patches.add(soPatch);
    }

    @Override
    public void prepare() {
        if (!PatchUtils.isValid(this.patchObject)) {
            return;
        }
        PatchTask.Stage currentStage = this.stage;
        PatchTask.Stage targetStage = PatchTask.Stage.PREPARING;
        // A second call, or one after PREPARING was reached, returns without doing work again.
        if (currentStage.level >= targetStage.level) {
            return;
        }
        this.stage = targetStage;

        if (this.applyLocalPatches()) {
            this.stage = PatchTask.Stage.PREPARED;
            return;
        }
        this.fetchAndCachePatches();
        // A failure set during fetching is not overwritten.
        if (this.stage != PatchTask.Stage.FAILED) {
            this.stage = PatchTask.Stage.PREPARED;
        }
    }

    @Override
    public String getPatchPath() {
        return null;
    }
}
