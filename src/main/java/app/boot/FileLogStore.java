/*
 * Persists raw log strings as lines in one file, apm_db.db, in the app cache directory. append2
 * adds lines until a 4 MB cap is reached, readAll reads every line back, and clear deletes the
 * file. I/O failures are swallowed: append2 prints the error and readAll returns null.
 */
package app.boot;

import com.taobao.monitor.impl.common.MonitorGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

class FileLogStore implements LogStore {
    public FileLogStore() {
    }

    /** 一个文件，只存原始字符串 */
    private final File file = new File(MonitorGlobal.instance().getContext().getCacheDir() + "/apm_db.db");

    @Override
    public void append2(String log) {
        try {
            ensureFileExists();
            // Once the file reaches 4,194,304 bytes, later appends are dropped silently until
            // clear. The check runs before writing, so the last line can push the file past the
            // cap.
            if (file.length() >= 4 * 1024 * 1024) {
                return;
            }
            FileWriter writer = null;
            try {
                writer = new FileWriter(file, true);
                writer.append(log).append("\n");
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> readAll() {
        try {
            ensureFileExists();
            // A missing or empty file yields null rather than an empty list; callers must handle
            // null.
            if (file.length() <= 0) {
                return null; // empty file
            }
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                List<String> out = new ArrayList<>();
                String line;
                while ((line = br.readLine()) != null) {
                    out.add(line);
                }
                return out;
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void clear() {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates the file if it is absent, and replaces a directory found at the same path with a
     * file.
     */
    private void ensureFileExists() throws Exception {
        if (!file.exists()) {
            file.createNewFile();
        } else if (file.isDirectory()) {
            file.delete();
            file.createNewFile();
        }
    }
}
