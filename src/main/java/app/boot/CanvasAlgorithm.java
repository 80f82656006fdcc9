package app.boot;

import android.view.View;

import java.util.List;

/**
 * Counts every view that draws content: images, text, inputs, buttons, loaded web views.
 */
public class CanvasAlgorithm extends AlgorithmResult {

    public CanvasAlgorithm(View root, View decor) {
        super(root, decor);
    }

    @Override
    protected void collect(ViewCollector collector, List<ViewInfo> content, List<ViewInfo> excluded) {
        content.addAll(collector.collectViewInfos());
    }
}
