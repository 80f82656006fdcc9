/*
 * SoPatch that copies an existing so file into the so cache directory under the same file name,
 * and reports PREPARED when the copy is present there.
 */
package app.boot;

import android.text.TextUtils;

import com.taobao.soloader.SoLoaderContext;
import com.taobao.soloader.SoUtils;

import java.io.File;

/**
 * SoPatch that copies a local so file into the cache directory before loading.
 */
public class LocalSoPatch extends SoPatch {
    private final File soFile;

    /**
     * The cache destination is set only when the source exists and the cache directory is known;
     * otherwise file stays null and prepare ends in FAILED.
     */
    public LocalSoPatch(File soFile) {
        this.soFile = soFile;
        if (soFile != null && soFile.exists()) {
            String cachePath = SoLoaderContext.getInstance().getSoCacheDir();
            if (!TextUtils.isEmpty(cachePath)) {
                setFile(new File(cachePath, soFile.getName()));
            }
        }
    }

    @Override
    public void prepare() {
        if (state != State.PREPARING) {
            state = State.PREPARING;
            if (soFile != null && soFile.exists()) {
                // Copying is skipped when the context asks for it, and a copy error is only
                // printed.
                if (file != null && !SoLoaderContext.getInstance().isCopySkipped()) {
                    try {
                        SoUtils.copyFile(soFile, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Success depends only on the destination existing, so a copy made by an earlier
                // run still counts when this copy is skipped or fails.
                if (file != null && file.exists()) {
                    state = State.PREPARED;
                    if (listener != null) {
                    }
                } else {
                    state = State.FAILED;
                    if (listener != null) {
                    }
                }
            } else {
                state = State.FAILED;
                state.message = "src so file is not exist";
                if (listener != null) {
                }
            }
        }
    }
}
