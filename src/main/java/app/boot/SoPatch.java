/*
 * Base SoHandle tied to a file. Its name comes from the file name through SoUtils.toLibName, and
 * prepare marks it PREPARED only when the file exists. Subclasses set the file through setFile and
 * override prepare.
 */
package app.boot;

import com.taobao.soloader.SoHandle;
import com.taobao.soloader.SoUtils;

import java.io.File;

/**
 * SoHandle backed by a so file.
 */
public class SoPatch extends SoHandle {
    public volatile Listener listener;
    public File file;

    public interface Listener {
    }

    public SoPatch(String filePath) {
        this.file = null;
        this.file = new File(filePath);
    }

    public SoPatch() {
        this.file = null;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Null until the file exists on disk.
     */
    @Override
    public String getName() {
        if (file != null && file.exists()) {
            return SoUtils.toLibName(file.getName());
        }
        return null;
    }

    @Override
    public void prepare() {
        if (file != null && file.exists()) {
            state = State.PREPARED;
        }
    }
}
