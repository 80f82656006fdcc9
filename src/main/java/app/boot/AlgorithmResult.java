package app.boot;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * One visibility check of a page, computed on first read. The views under root are walked by a
 * ViewCollector; a nested page root or a manually calculated view becomes the target to check next,
 * a focusable input ends the check at the root, and otherwise the score is the share of the root's
 * on-screen area covered by content, ended from VISIBLE_RATIO on.
 */
public abstract class AlgorithmResult {

    static final float VISIBLE_RATIO = 0.7f;

    protected final View root;
    protected final View decor;
    private ViewResult viewResult;

    AlgorithmResult(View root, View decor) {
        this.root = root;
        this.decor = decor;
    }

    public ViewResult getViewResult() {
        if (viewResult == null) {
            viewResult = check();
        }
        return viewResult;
    }

    private ViewResult check() {
        ViewCollector collector = new ViewCollector(root, decor);
        List<ViewInfo> content = new ArrayList<>();
        List<ViewInfo> excluded = new ArrayList<>();
        collect(collector, content, excluded);
        try {
            Class pageClass = decor.getContext().getClass();
            View target = collector.getPageRoot() != decor ? collector.getPageRoot() : collector.getManualView();
            if (target != null && target != root) {
                return new ViewResult(pageClass, 0, false, null, target);
            }
            if (collector.isFocusableEditFound()) {
                return new ViewResult(pageClass, 0, false, root, null);
            }
            List<ViewInfo> area = new ArrayList<>();
            area.add(ViewInfo.obtain(root, decor));
            long total = coveredArea(area, new ArrayList<ViewInfo>());
            recycle(area);
            float score = total <= 0 ? 0 : Math.min(1f, (float) coveredArea(content, excluded) / total);
            return new ViewResult(pageClass, score, score >= VISIBLE_RATIO, null, null);
        } finally {
            recycle(content);
            recycle(excluded);
        }
    }

    /** Fills content with the rects that count and excluded with those that must not. */
    protected abstract void collect(ViewCollector collector, List<ViewInfo> content, List<ViewInfo> excluded);

    /** The rect a content view covers, {left, top, right, bottom}. */
    protected int[] rectOf(ViewInfo info) {
        return new int[]{info.left, info.top, info.right, info.bottom};
    }

    /** Area covered by at least one content rect and by no excluded rect. */
    long coveredArea(List<ViewInfo> content, List<ViewInfo> excluded) {
        List<int[]> in = new ArrayList<>();
        for (ViewInfo info : content) {
            in.add(rectOf(info));
        }
        List<int[]> out = new ArrayList<>();
        for (ViewInfo info : excluded) {
            out.add(new int[]{info.left, info.top, info.right, info.bottom});
        }
        int[] xs = edges(in, out, 0);
        int[] ys = edges(in, out, 1);
        long area = 0;
        for (int i = 0; i + 1 < xs.length; i++) {
            for (int j = 0; j + 1 < ys.length; j++) {
                if (covers(in, xs[i], ys[j], xs[i + 1], ys[j + 1]) && !covers(out, xs[i], ys[j], xs[i + 1], ys[j + 1])) {
                    area += (long) (xs[i + 1] - xs[i]) * (ys[j + 1] - ys[j]);
                }
            }
        }
        return area;
    }

    private static int[] edges(List<int[]> in, List<int[]> out, int axis) {
        TreeSet<Integer> set = new TreeSet<>();
        for (List<int[]> rects : Arrays.asList(in, out)) {
            for (int[] r : rects) {
                set.add(r[axis]);
                set.add(r[axis + 2]);
            }
        }
        int[] edges = new int[set.size()];
        int i = 0;
        for (int e : set) {
            edges[i++] = e;
        }
        return edges;
    }

    private static boolean covers(List<int[]> rects, int l, int t, int r, int b) {
        for (int[] rect : rects) {
            if (rect[0] <= l && rect[1] <= t && rect[2] >= r && rect[3] >= b) {
                return true;
            }
        }
        return false;
    }

    private static void recycle(List<ViewInfo> infos) {
        for (ViewInfo info : infos) {
            info.recycle();
        }
        infos.clear();
    }
}
