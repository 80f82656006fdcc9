/*
 * Immutable outcome of one visibility evaluation: a score, an ended flag, and optional root and
 * target views. ViewVisibilityPoller checks the target first, then the root, and otherwise uses
 * the score, treating ended as a full score of 1.0.
 */
package app.boot;

import android.view.View;

public class ViewResult {
    private float score = 0.0f;
    private boolean ended = false;
    private Class pageClass;
    private View rootView;
    private View targetView;

    public ViewResult(Class pageClass, float score, boolean ended, View rootView, View targetView) {
        this.pageClass = pageClass;
        this.score = score;
        this.ended = ended;
        this.rootView = rootView;
        this.targetView = targetView;
    }

    public float getScore() {
        return score;
    }

    public boolean isEnded() {
        return ended;
    }

    public View getRootView() {
        return rootView;
    }

    public View getTargetView() {
        return targetView;
    }
}
