// Stand-in for the native-library loader's patch description (JSON-mapped public fields): the file
// name, where to download it, its md5, the app version it is for, its patch version, the CPU type it
// is built for and where it lies on disk.
package com.taobao.soloader.object;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class PatchObject {
    public String name;
    public String downloadUrl;
    public String md5;
    public String baseVersion;
    public String patchVersion;
    public String cpuType;
    public String patchFilePath;

    /** One patch per JSON object of the list, each for the given app version. */
    public static List<PatchObject> create(String baseVersion, JSONArray list) {
        List<PatchObject> patches = new ArrayList<PatchObject>();
        for (int i = 0; i < list.size(); i++) {
            PatchObject patch = list.getObject(i, PatchObject.class);
            if (patch != null) {
                patch.baseVersion = baseVersion;
                patches.add(patch);
            }
        }
        return patches;
    }
}
