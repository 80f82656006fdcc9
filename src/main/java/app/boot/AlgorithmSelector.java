/*
 * Picks a page-visibility algorithm for a page and its root and decor views. It first matches the
 * page name against per-algorithm page rules and, if nothing matched, falls back to the configured
 * default algorithm. Each choice is gated by its ApmConfig switch, so a disabled algorithm is
 * never built. If no rule matches and no enabled default exists, select returns null.
 */
package app.boot;

import android.text.TextUtils;
import android.view.View;

import com.taobao.monitor.impl.common.ApmConfig;
import com.taobao.monitor.impl.common.PageVisibleAlgorithm;

public class AlgorithmSelector implements VisibilityAlgorithm {
    @Override
    public AlgorithmResult select(String pageName, View root, View decor) {

        AlgorithmResult algo = null;
        // An empty or null page name skips name matching entirely and goes straight to the default
        // choice below.
        if (!TextUtils.isEmpty(pageName)) {
            if (ApmConfig.needSpecificViewAreaAlgorithm && PageUrlMatcher.matchesSpecificView(pageName)) {
                algo = new SpecificViewAreaAlgorithm(root, decor);
            } else if (ApmConfig.needShadowAlgorithm && PageUrlMatcher.matchesShadow(pageName)) {
                algo = new ShadowAlgorithm(root, decor, PageUrlMatcher.isShadowEnabled(pageName));
            } else if (ApmConfig.needCanvasAlgorithm && PageUrlMatcher.matchesCanvas(pageName)) {
                algo = new CanvasAlgorithm(root, decor);
            }
        }

        if (algo == null) {
            if (ApmConfig.needSpecificViewAreaAlgorithm
                    && ApmConfig.defaultAlgorithm == PageVisibleAlgorithm.SPECIFIC_VIEW_AREA) {
                algo = new SpecificViewAreaAlgorithm(root, decor);
            } else if (ApmConfig.needShadowAlgorithm
                    && ApmConfig.defaultAlgorithm == PageVisibleAlgorithm.SHADOW) {
                // The shadow flag is true unless the page matches the shadow rules and has shadow
                // turned off for it. For example, a page no rule matches gets true.
                boolean needShadow = !PageUrlMatcher.matchesShadow(pageName)
                        || PageUrlMatcher.isShadowEnabled(pageName);
                algo = new ShadowAlgorithm(root, decor, needShadow);
            } else if (ApmConfig.needCanvasAlgorithm
                    && ApmConfig.defaultAlgorithm == PageVisibleAlgorithm.CANVAS) {
                algo = new CanvasAlgorithm(root, decor);
            }
        }

        return algo;
    }
}
