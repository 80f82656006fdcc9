package app.boot;

import android.view.View;

import java.util.List;

/**
 * Like the canvas check; with the shadow on, a text view covers its rect widened by its margins, the
 * way its line reads on screen.
 */
public class ShadowAlgorithm extends AlgorithmResult {

    private final boolean needShadow;

    public ShadowAlgorithm(View root, View decor, boolean needShadow) {
        super(root, decor);
        this.needShadow = needShadow;
    }

    @Override
    protected void collect(ViewCollector collector, List<ViewInfo> content, List<ViewInfo> excluded) {
        content.addAll(collector.collectViewInfos());
    }

    @Override
    protected int[] rectOf(ViewInfo info) {
        if (!needShadow || !info.isTextView || info.right <= info.left || info.bottom <= info.top) {
            return super.rectOf(info);
        }
        return new int[]{Math.max(0, info.left - info.marginLeft), Math.max(0, info.top - info.marginTop),
                Math.min(ScreenUtils.screenWidth, info.right + info.marginRight),
                Math.min(ScreenUtils.screenHeight, info.bottom + info.marginBottom)};
    }
}
