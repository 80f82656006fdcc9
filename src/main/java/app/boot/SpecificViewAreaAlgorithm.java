package app.boot;

import android.view.View;

import java.util.List;

/**
 * Like the canvas check, but the area of views tagged "invalid_view" (placeholders, banners) is taken
 * out of the covered area.
 */
public class SpecificViewAreaAlgorithm extends AlgorithmResult {

    public SpecificViewAreaAlgorithm(View root, View decor) {
        super(root, decor);
    }

    @Override
    protected void collect(ViewCollector collector, List<ViewInfo> content, List<ViewInfo> excluded) {
        collector.collectViewInfosInto(content, excluded);
    }
}
