// Stand-in for the sign-in SDK's base page: inflates its layout, and joins the host's back
// stack while attached.
package com.ali.user.mobile.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements onBackPressedListener {

    public interface IFragmentBackManager {

        void addOnBackListener(onBackPressedListener listener);

        void removeOnBackListener(onBackPressedListener listener);

        void onAllFragmentsRemoved();

        void onFirstFragmentAdded();

        int getStackSize();
    }

    protected abstract int getLayoutContent();

    public void initViews(View view) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentBackManager) {
            ((IFragmentBackManager) context).addOnBackListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutContent(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof IFragmentBackManager) {
            ((IFragmentBackManager) getActivity()).removeOnBackListener(this);
        }
    }

    @Override
    public void onBackPress() {
        dismiss();
    }

    public void dismiss() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
