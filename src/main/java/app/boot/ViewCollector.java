/*
 * Walks a view hierarchy depth-first and records screen rectangles of views that show content.
 * collectViewInfos and collectViewInfosInto first clear the drawable set and the focusable-edit
 * flag, then run traverse. During the walk, traverse stores nested page roots and manually
 * calculated views as side state, follows explicit valid/invalid tags, and takes fully loaded web
 * or scrollable containers as single blocks. For leaves it asks hasDrawableContent. The getters
 * return what the last walk left behind.
 */
package app.boot;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.monitor.impl.common.GlobalSwitches;
import com.taobao.monitor.procedure.ApmViewTags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ViewCollector {
    private final View rootView;
    /**
     * Serves as the walk's origin, but is replaced when a nested page-root view is met, so the
     * next walk starts from that view.
     */
    private View pageRoot;
    private View manualView;
    /**
     * Drawables already counted in the current walk; a drawable shared by several views counts
     * only for the first view reached.
     */
    private final HashSet<Drawable> drawnDrawables = new HashSet<>();
    private boolean focusableEditFound = false;

    public ViewCollector(View rootView, View pageRoot) {
        this.rootView = rootView;
        this.pageRoot = pageRoot;
    }

    public boolean isFocusableEditFound() {
        return focusableEditFound;
    }

    public View getManualView() {
        return manualView;
    }

    public View getPageRoot() {
        return pageRoot;
    }

    public List<ViewInfo> collectViewInfos() {
        drawnDrawables.clear();
        focusableEditFound = false;
        ArrayList<ViewInfo> viewInfoList = new ArrayList<>();
        // With a null invalid list, views tagged invalid are dropped, because addViewInfo ignores
        // a null list.
        traverse(rootView, pageRoot, viewInfoList, null);
        return viewInfoList;
    }

    public void collectViewInfosInto(List<ViewInfo> validList, List<ViewInfo> invalidList) {
        drawnDrawables.clear();
        focusableEditFound = false;
        traverse(rootView, pageRoot, validList, invalidList);
    }

    public void clearDrawnDrawables() {
        drawnDrawables.clear();
    }

    /**
     * origin stays the same for the whole walk and is the reference for screen checks and
     * coordinates; an exception while reading tags is swallowed, and the view is then handled as
     * ordinary content.
     */
    private void traverse(View child, View origin, List<ViewInfo> validList, List<ViewInfo> invalidList) {
        if (!isVisibleTo(child, origin)) {
            return;
        }

        try {
            // A nested page root ends descent and is only remembered, not measured; origin itself
            // never matches, so a walk started at a page root still goes on.
            if (isPageRootView(child, origin)) {
                pageRoot = child;
                return;
            }

            // A qualifying manual view likewise stops descent and is stored rather than listed.
            if (isManualCalculate(child, origin)) {
                manualView = child;
                return;
            }

            // Views explicitly tagged as valid or invalid
            Object tag = child.getTag(ApmViewTags.APM_VIEW_TOKEN);
            if (tag instanceof String) {
                if ("valid_view".equals(tag)) {
                    addViewInfo(validList, ViewInfo.obtainWithParent(child, origin));
                    return;
                }
                if ("invalid_view".equals(tag)) {
                    addViewInfo(invalidList, ViewInfo.obtainWithParent(child, origin));
                    return;
                }
            }
        } catch (Exception ignored) {}

        if (child instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) child;
            // Only a container that reports exactly 100 is taken whole; one still loading is
            // walked into like any other group.
            if (isWebOrScrollable(viewGroup) && isFullyLoaded(viewGroup)) {
                addViewInfo(validList, ViewInfo.obtainWithParent(child, origin));
                return;
            }

            View[] children = ScreenUtils.childrenOf(viewGroup);
            for (View view : children) {
                // A null entry ends the loop, so children after it are not visited.
                if (view == null) {
                    break;
                }
                traverse(view, origin, validList, invalidList);
            }

            return;
        }

        // A one-element array serves as an out-parameter for the focusable-edit result of this
        // leaf.
        boolean[] foundFocusableRef = new boolean[1];
        if (hasDrawableContent(child, false, drawnDrawables, foundFocusableRef)) {
            addViewInfo(validList, ViewInfo.obtainWithParent(child, origin));
        }
        // Once any leaf finds a focusable edit field, the flag stays set for the rest of the walk.
        if (foundFocusableRef[0]) {
            focusableEditFound = true;
        }
    }

    /**
     * Screen bounds are checked first; only VISIBLE passes, so INVISIBLE and GONE views are
     * skipped along with their subtrees.
     */
    public static boolean isVisibleTo(View child, View origin) {
        if (!ScreenUtils.isInScreen(child, origin)) {
            return false;
        }
        return child.getVisibility() == View.VISIBLE;
    }

    public static boolean isPageRootView(View child, View origin) {
        Object tag = child.getTag(ApmViewTags.APM_PAGE_ROOT_VIEW);
        return Boolean.TRUE.equals(tag) && origin != child;
    }

    public static boolean isManualCalculate(View child, View origin) {
        // Applies only while the global switch is on and the tag is Boolean TRUE; the area test
        // against origin uses the ratio 0.7.
        if (GlobalSwitches.manualCalculateEnabled) {
            Object tag = child.getTag(ApmViewTags.VIEW_MANUAL_CALCULATE);
            if (Boolean.TRUE.equals(tag)) {
                return ScreenUtils.isAreaRatioAbove(child, origin, 0.7f);
            }
        }
        return false;
    }

    public static boolean isWebOrScrollable(ViewGroup child) {
        return child instanceof WebView || DelegatingChecker.INSTANCE.accepts(child);
    }

    /**
     * A WebView needs progress of exactly 100; other groups need acceptance and a score of exactly
     * 100, so 99 still counts as loading.
     */
    public static boolean isFullyLoaded(ViewGroup child) {
        if (child instanceof WebView) {
            return WebViewProgressChecker.INSTANCE.getProgress((WebView) child) == 100;
        } else {
            return DelegatingChecker.INSTANCE.accepts(child) && DelegatingChecker.INSTANCE.getScore(child) == 100;
        }
    }

    public static boolean hasDrawableContent(View child, boolean isViewGroup, HashSet<Drawable> drawnDrawables, boolean[] foundFocusableEdit) {
        // Callers may pass null and ignore the flag; a throwaway array is used then.
        if (foundFocusableEdit == null) {
            foundFocusableEdit = new boolean[1];
        }

        if (child instanceof ImageView) {
            Drawable drawable = ((ImageView) child).getDrawable();
            // On API 23 and later a wrapper is unwrapped, so the type check and deduplication
            // apply to the wrapped drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && drawable instanceof DrawableWrapper) {
                drawable = ((DrawableWrapper) drawable).getDrawable();
            }
            // The drawable is added on first sight, so a second ImageView showing the same
            // instance counts only if its background qualifies.
            if (isDrawableType(drawable) && !drawnDrawables.contains(drawable)) {
                drawnDrawables.add(drawable);
                return true;
            }

            drawable = child.getBackground();
            // The background is unwrapped only for non-group calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isViewGroup && drawable instanceof DrawableWrapper) {
                drawable = ((DrawableWrapper) drawable).getDrawable();
            }
            if (isDrawableType(drawable) && !drawnDrawables.contains(drawable)) {
                drawnDrawables.add(drawable);
                return true;
            }

            return false;
        }

        if (child instanceof TextView) {
            if (child instanceof EditText) {
                // An EditText always counts as content; the flag records whether it is focusable.
                foundFocusableEdit[0] = child.isFocusable();
                return true;
            }

            // A Button counts even with empty text, except when checked as a group.
            if (!isViewGroup && child instanceof Button) {
                return true;
            }

            if (!TextUtils.isEmpty(((TextView) child).getText().toString())) {
                return true;
            }

            return false;
        }

        // Matched by exact class name, so subclasses do not match.
        if (!isViewGroup && "com.taobao.android.dinamicx.view.DXNativeFastText".equals(child.getClass().getName())) {
            return true;
        }

        // Any other view counts only when isViewGroup is true; traverse always passes false, so
        // such leaves add nothing.
        return isViewGroup;
    }

    /**
     * ColorDrawable, GradientDrawable and other unlisted types do not count, so a plain colour or
     * gradient alone does not make a view content.
     */
    public static boolean isDrawableType(Drawable drawable) {
        return drawable instanceof BitmapDrawable
                || drawable instanceof NinePatchDrawable
                || drawable instanceof AnimationDrawable
                || drawable instanceof ShapeDrawable
                || drawable instanceof PictureDrawable;
    }

    /**
     * A null list drops the entry silently.
     */
    private void addViewInfo(List<ViewInfo> list, ViewInfo viewInfo) {
        if (list != null) {
            list.add(viewInfo);
        }
    }
}
