package app.boot;

import android.view.View;

/**
 * Picks the visibility check for a page: root is the page's content view, decor the view positions
 * are measured against. Null when no check applies.
 */
public interface VisibilityAlgorithm {
    AlgorithmResult select(String pageName, View root, View decor);
}
