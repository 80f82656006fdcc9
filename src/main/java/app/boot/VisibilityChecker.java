package app.boot;

import android.view.View;

/**
 * 视图是否可见判定算法
 */
public interface VisibilityChecker {

    /**
     * 判定算法是否作用在该视图上
     */
    boolean accepts(View root);

    /**
     * 判定是否可见
     *
     * @param root 待判定的视图
     * @return 可见进度值
     */
    int getScore(View root);
}
