/*
 * View-geometry helpers measured against the default display size, which is read once in a static
 * initialiser from MonitorGlobal's context. getOffsetTo sums a view's top and left positions up
 * its parent chain to a given decor view. isInScreen uses that offset to test overlap with the
 * screen rectangle. isAreaRatioAbove compares a view's extent from ViewInfo with the screen area.
 */
package app.boot;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.taobao.monitor.impl.common.MonitorGlobal;

public class ScreenUtils {

    /**
     * Status bar plus a 48 dp toolbar, computed at class load. The status bar height is read by
     * reflection on the internal dimen resource and falls back to 24 dp.
     */
    private static final int topInset = toolbarHeight() + statusBarHeight();

    public static final int screenHeight;
    public static final int screenWidth;

    static {
        Context app = MonitorGlobal.instance().getContext();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Captured once at class load, so later rotation or resizing is not reflected in these
        // values.
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
    }

    public static View[] childrenOf(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        View[] children = new View[count];
        for (int i = 0; i < count; i++) {
            children[i] = viewGroup.getChildAt(i);
        }
        return children;
    }

    /**
     * 判断view相对decorView的位置是否落在屏幕内
     *
     * @param view      view
     * @param decorView decorView
     * @return true 如果view在屏幕内且高度大于0
     */
    public static boolean isInScreen(View view, View decorView) {
        // Partial overlap counts as in screen, but a zero-height view never does. For example, top
        // 1900 and height 50 on a 1920-high screen gives true.
        int[] locationOfView = getOffsetTo(view, decorView);
        int top = locationOfView[1];
        int bottom = locationOfView[1] + view.getHeight();
        int left = locationOfView[0];
        int right = locationOfView[0] + view.getWidth();

        return top < screenHeight && bottom > 0 && right > 0 && left < screenWidth &&
                bottom - top > 0;
    }

    private static int statusBarHeight() {
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
            return MonitorGlobal.instance().getContext().getResources().getDimensionPixelSize(resId);
        } catch (Exception e1) {
            e1.printStackTrace();
            return DimenUtils.dpToPx(24);
        }
    }

    private static int toolbarHeight() {
        return DimenUtils.dpToPx(48);
    }

    /**
     * Only getTop and getLeft are summed, so scroll and translation are ignored. If decorView is
     * not an ancestor, the walk stops at the first non-View parent and returns the offset to that
     * root.
     */
    public static int[] getOffsetTo(View target, View decorView) {
        int top = 0;
        int left = 0;
        int[] offset = new int[]{0, 0};
        View now = target;
        while (true) {
            if (now == decorView) {
                break;
            }
            top = top + now.getTop();
            left = left + now.getLeft();
            ViewParent parent = now.getParent();
            if (parent instanceof View) {
                now = (View) parent;
            } else {
                break;
            }
        }
        offset[1] = top;
        offset[0] = left;
        return offset;
    }

    /**
     * 计算一个view的大小区域占整个屏幕的比例
     *
     * @param view     目标view
     * @param decor    decorView
     * @param minRatio 最小面积占比阈值
     * @return true 大于阈值
     */
    public static boolean isAreaRatioAbove(View view, View decor, float minRatio) {
        ViewInfo viewInfo = ViewInfo.obtain(view, decor);
        // Uses a strict comparison. For example, a 1080x960 extent on a 1080x1920 screen gives
        // exactly 0.5, so minRatio 0.5 returns false.
        int screenArea = screenHeight * screenWidth;
        float viewArea = (viewInfo.bottom - viewInfo.top) * (viewInfo.right - viewInfo.left);
        return viewArea / screenArea > minRatio;
    }

}
