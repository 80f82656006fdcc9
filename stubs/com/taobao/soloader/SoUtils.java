// Stand-in for the native-library loader's file helpers: library/file names, copy, delete, download
// over HttpURLConnection, md5 verification, version parsing and a blocking named task runner.
package com.taobao.soloader;

import android.text.TextUtils;

import com.taobao.soloader.object.PatchObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

public final class SoUtils {

    /** "libfoo.so" gives "foo". */
    public static String toLibName(String fileName) {
        String name = fileName;
        if (name.startsWith("lib")) {
            name = name.substring(3);
        }
        if (name.endsWith(".so")) {
            name = name.substring(0, name.length() - 3);
        }
        return name;
    }

    /** "foo" gives "libfoo.so". */
    public static String toFileName(String libName) {
        return "lib" + libName + ".so";
    }

    public static void copyFile(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            write(in, to);
        } finally {
            in.close();
        }
    }

    public static void download(String url, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("download " + url + " failed: http " + code);
            }
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            try {
                write(in, target);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    static void write(InputStream in, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** Deletes a file or a directory with its content. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file must exist and, when the patch names an md5, match it. */
    public static SoStatus verify(PatchObject patch, File file) {
        if (file == null || !file.isFile()) {
            return SoStatus.FILE_NOT_FOUND;
        }
        if (patch == null || TextUtils.isEmpty(patch.md5)) {
            return SoStatus.SUCCESS;
        }
        try {
            return patch.md5.equalsIgnoreCase(md5(file)) ? SoStatus.SUCCESS : SoStatus.MD5_MISMATCH;
        } catch (IOException e) {
            return SoStatus.FILE_NOT_FOUND;
        }
    }

    public static boolean isValidPatch(PatchObject patch) {
        return patch != null && !TextUtils.isEmpty(patch.downloadUrl) && !TextUtils.isEmpty(patch.baseVersion)
                && !TextUtils.isEmpty(patch.patchVersion);
    }

    public static String stackTraceOf(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Dotted versions compare segment by segment ("1.10" above "1.9"); non-digits are ignored. */
    public static long parseVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        long value = 0;
        String[] parts = version.split("\\.");
        for (int i = 0; i < 4; i++) {
            long part = 0;
            if (i < parts.length) {
                String digits = parts[i].replaceAll("\\D", "");
                part = digits.isEmpty() ? 0 : Math.min(9999, Long.parseLong(digits.length() > 4 ? "9999" : digits));
            }
            value = value * 10000 + part;
        }
        return value;
    }

    public static String join(List<String> names) {
        return TextUtils.join(",", names);
    }

    /** Runs the task on a thread of that name and waits for it to finish. */
    public static void runTask(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
