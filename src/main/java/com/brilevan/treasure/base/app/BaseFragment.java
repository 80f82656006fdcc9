/*
 * Fragment base that inflates its layout once and keeps that view across view destruction. It
 * turns the pager hint, the hidden state and whether the view exists into visible and invisible
 * hooks. onViewCreated, setUserVisibleHint and onHiddenChanged each record their flag and then
 * call lazyLoadInternal, which decides which hooks run.
 */
package com.brilevan.treasure.base.app;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment{

    protected View mView;
    protected boolean mIsVisibleToUser = true;
    protected boolean mIsViewCreated = false;
    private boolean mIsFragmentShow = true;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached in mView and returned again when the fragment's view is recreated, so
        // onInitializedView runs only on the first inflation.
        if (mView == null) {
            mView = inflater.inflate(getLayoutResId(), container, false);
            onInitializedView(mView, savedInstanceState);
        }
        return mView;
    }

    protected abstract int getLayoutResId();

    protected void onInitializedView(View view, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Final so that mIsViewCreated is always set before the lazy-load check. Subclasses hook in
     * through onFragmentViewCreated instead.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsViewCreated = true;
        onFragmentViewCreated(view, savedInstanceState);
        lazyLoadInternal();
    }

    protected void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.mIsVisibleToUser = isVisibleToUser;
        lazyLoadInternal();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.mIsFragmentShow = !hidden;
        lazyLoadInternal();
    }

    /**
     * Searches inside the cached view, so calling it before onCreateView, while mView is still
     * null, throws a NullPointerException.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return mView.findViewById(id);
    }

    /**
     * Hooks fire only while the view exists. Visible means the pager hint is on (as it is for a
     * fragment outside a pager) and the fragment is not hidden. onLazyLoading runs on every
     * visible transition, not only the first.
     */
    private void lazyLoadInternal() {
        if (!mIsViewCreated) {
            return;
        }
        if (mIsVisibleToUser && mIsFragmentShow) {
            onLazyLoading();
            onVisibleToUser();
        } else {
            onInvisibleToUser();
        }
    }

    protected void onLazyLoading() {

    }

    protected void onInvisibleToUser() {

    }

    protected void onVisibleToUser() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag stops hint or hidden changes from firing hooks while no view is
        // attached. mView itself is kept for the next onCreateView.
        mIsViewCreated = false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
