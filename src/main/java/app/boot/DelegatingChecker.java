/*
 * Shared VisibilityChecker that forwards to a replaceable delegate. With no delegate set it
 * accepts nothing and scores 0. setDelegate returns the same instance so calls can be chained.
 */
package app.boot;

import android.view.View;

public class DelegatingChecker implements VisibilityChecker {

    public static final DelegatingChecker INSTANCE = new DelegatingChecker();

    private VisibilityChecker delegate;

    public DelegatingChecker setDelegate(VisibilityChecker delegate) {
        this.delegate = delegate;
        return this;
    }

    @Override
    public boolean accepts(View root) {
        return delegate != null && delegate.accepts(root);
    }

    @Override
    public int getScore(View root) {
        return delegate != null ? delegate.getScore(root) : 0;
    }
}
