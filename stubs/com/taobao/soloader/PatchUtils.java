// Stand-in for the native-library loader's patch helpers: validity, download (fetch) of a patch
// archive to its path, md5 verification, unpacking of its "<cpu type>/lib<name>.so" entries, the
// device's CPU type and error text.
package com.taobao.soloader;

import android.os.Build;

import com.taobao.soloader.object.PatchObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class PatchUtils {

    public static boolean isValid(PatchObject patch) {
        return SoUtils.isValidPatch(patch);
    }

    /** Downloads the archive to its patchFilePath unless a verified copy is there already. */
    public static PatchResult fetch(PatchObject patch) {
        if (patch == null || patch.patchFilePath == null) {
            return PatchResult.FAILED;
        }
        File file = new File(patch.patchFilePath);
        if (SoUtils.verify(patch, file) == SoStatus.SUCCESS) {
            return PatchResult.SUCCESS;
        }
        try {
            SoUtils.deleteFile(file);
            SoUtils.download(patch.downloadUrl, file);
            return PatchResult.SUCCESS;
        } catch (IOException e) {
            PatchLog.error(e);
            return PatchResult.FAILED;
        }
    }

    public static PatchResult verify(PatchObject patch) {
        if (patch == null || patch.patchFilePath == null) {
            return PatchResult.FAILED;
        }
        return SoUtils.verify(patch, new File(patch.patchFilePath)) == SoStatus.SUCCESS
                ? PatchResult.SUCCESS : PatchResult.FAILED;
    }

    /**
     * Unpacks the archive's ".so" entries beside it, into a folder named after the patch version,
     * and describes each (name, cpu type = the entry's folder, path, md5).
     */
    public static List<PatchObject> parsePatches(PatchObject patch) throws IOException {
        List<PatchObject> patches = new ArrayList<PatchObject>();
        File archive = new File(patch.patchFilePath);
        File outDir = new File(archive.getParentFile(), patch.patchVersion);
        ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entry.isDirectory() || !entryName.endsWith(".so") || entryName.contains("..")) {
                    continue;
                }
                File out = new File(outDir, entryName);
                out.getParentFile().mkdirs();
                SoUtils.write(zip, out);
                PatchObject so = new PatchObject();
                so.name = out.getName();
                int slash = entryName.lastIndexOf('/');
                so.cpuType = slash > 0 ? new File(entryName.substring(0, slash)).getName() : getCpuType();
                so.patchFilePath = out.getAbsolutePath();
                so.md5 = SoUtils.md5(out);
                patches.add(so);
            }
        } finally {
            zip.close();
        }
        return patches;
    }

    public static String getCpuType() {
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }

    public static String getErrorInfo(Throwable t) {
        return t.getClass().getSimpleName() + ": " + t.getMessage();
    }
}
