/*
 * SoPatch whose so file is fetched from the patch's download URL into the so cache directory and
 * must pass SoUtils.verify before it counts as prepared. The constructor fixes the target file.
 * prepare reuses a file that already verifies, and otherwise deletes it and downloads again on the
 * calling thread.
 */
package app.boot;

import android.text.TextUtils;

import com.taobao.soloader.SoLoaderContext;
import com.taobao.soloader.SoStatus;
import com.taobao.soloader.SoUtils;
import com.taobao.soloader.object.PatchObject;

import java.io.File;

/**
 * SoPatch implementation that downloads from a remote URL.
 */
public class DownloadSoPatch extends SoPatch {
    private PatchObject patchObject = null;
    private File targetFile = null;

    /**
     * The target file, named after the patch, is set only when the patch has a download URL and
     * the cache directory is known; otherwise it stays null and prepare ends in FAILED.
     */
    public DownloadSoPatch(PatchObject patchObject) {
        if (patchObject != null && !TextUtils.isEmpty(patchObject.downloadUrl)) {
            String cachePath = SoLoaderContext.getInstance().getSoCacheDir();
            if (!TextUtils.isEmpty(cachePath)) {
                this.targetFile = new File(cachePath, patchObject.name);
                setFile(targetFile);
            }
        }
        this.patchObject = patchObject;
    }

    @Override
    public void prepare() {
        if (patchObject != null) {
            // A second call while the state is already PREPARING does nothing.
            if (state != State.PREPARING) {
                state = State.PREPARING;
                if (TextUtils.isEmpty(patchObject.downloadUrl)) {
                    state = State.FAILED;
                    return;
                }
                if (targetFile == null) {
                    state = State.FAILED;
                    state.message = "";
                    return;
                }
                // Any exception from download or verify becomes FAILED, with the stack trace as
                // the message.
                Runnable downloadFun = new Runnable() {
                    public void run() {
                        try {
                            SoUtils.download(patchObject.downloadUrl, targetFile);
                            if (SoUtils.verify(patchObject, targetFile) == SoStatus.SUCCESS) {
                                state = State.PREPARED;
                            } else {
                                state = State.FAILED;
                            }
                        } catch (Exception e) {
                            state = State.FAILED;
                            state.message = SoUtils.stackTraceOf(e);
                            e.printStackTrace();
                        }
                    }
                };
                // A file left by an earlier run that still verifies is used without downloading.
                if (SoUtils.verify(patchObject, targetFile) == SoStatus.SUCCESS) {
                    state = State.PREPARED;
                    return;
                }
                SoUtils.deleteFile(targetFile);
                // Runs on the current thread, so prepare blocks until the download and check
                // finish.
                downloadFun.run();
            }
        }
    }
}
