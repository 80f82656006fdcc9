/*
 * Static list of page names chosen for special sampling, filled by ApmParamLoader. Empty names are
 * neither stored nor found, duplicates are kept, and the list is not synchronised.
 */
package app.boot;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialPageRegistry {
    private static final List<String> specialPages = new ArrayList<>();

    public static void add(String spa) {
        if (TextUtils.isEmpty(spa)) return;
        specialPages.add(spa);
    }

    public static void clear() {
        specialPages.clear();
    }

    public static boolean contains(String spa) {
        return !TextUtils.isEmpty(spa) && specialPages.contains(spa);
    }
}
