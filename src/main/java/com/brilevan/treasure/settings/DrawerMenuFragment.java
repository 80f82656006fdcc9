/*
 * Fragment whose only behaviour of its own is handing its layout resource id to BaseFragment.
 */
package com.brilevan.treasure.settings;

import com.brilevan.treasure.R;
import com.brilevan.treasure.base.app.BaseFragment;

public class DrawerMenuFragment extends BaseFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.dt_personal_layout_fragment_personal;
    }
}
