package app.boot;

import com.taobao.monitor.impl.common.PageVisibleAlgorithm;

/**
 * The visibility algorithm used when the "apm" preferences name none.
 */
public class AlgorithmType {
    public static PageVisibleAlgorithm defaultAlgorithm = PageVisibleAlgorithm.CANVAS;
}
