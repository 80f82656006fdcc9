/*
 * Writes fuzz data to disguiser/fuzzData.txt under external storage, and each call replaces the
 * previous contents.
 */
package com.tmall.wireless.disguiser.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * 存储文件操作
 *
 */

public class FileUtil {

    private static final String DIRECTORY = "disguiser";
    private static final String FILE_NAME = "fuzzData.txt";
    private static final String TAG = "TMDisguiser";

    /**
     * 将fuzz过程的数据存入文件中
     */
    public static void saveFuzzData(String content) {
        // When external storage is not mounted, the call does nothing and reports nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //存储内容
            File file = new File(Environment.getExternalStorageDirectory().toString()
                    + File.separator + DIRECTORY
                    + File.separator + FILE_NAME);
            // The disguiser folder is created on first use; the rebuilt File points to the same
            // path as before.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
                file = new File(file.getParentFile().getPath(), FILE_NAME);
            }

            PrintStream printStream = null;
            try {
                // Passing false opens the file without append, which truncates it.
                printStream = new PrintStream(new FileOutputStream(file, false));
                //覆盖文件中已有的数据
                printStream.println(content);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so the file handle is released even when
                // writing fails.
                if (printStream != null) {
                    printStream.close();
                }
            }
        }
    }

}
