/*
 * Sets up the shared title bar of the small login layouts. It gives a close control that logs a
 * "close" event and finishes a UserLoginActivity that is not already finishing, and an optional
 * title. It also gives a back control, used only inside a UserTransparentLoginActivity. Each view
 * lookup is null-checked, so a layout lacking any of these views is left as it is.
 */
package com.ali.user.mobile.login.ui.small;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ali.user.mobile.base.ui.BaseActivity;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.login.ui.UserTransparentLoginActivity;
import com.ali.user.mobile.ui.ext.R;

public class LayoutUtil {

    public static void navLayout(final BaseActivity activity, View view, final String pageName, String title) {
        View closeView = view.findViewById(R.id.aliuser_dialog_title_cancel_tv);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserTrackAdapter.sendControlUT(pageName, "close");
                    // A finishing activity, or one that is not a UserLoginActivity, only gets the
                    // tracking event from this tap.
                    if (activity != null && !activity.isFinishing()) {
                        if (activity instanceof UserLoginActivity) {
                            ((UserLoginActivity) activity).doFinishThing();
                        }
                    }
                }
            });
        }

        TextView titleView = (TextView) view.findViewById(R.id.aliuser_dialog_title);
        // A null or empty title leaves the layout's own text.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (activity instanceof UserTransparentLoginActivity) {
            final UserTransparentLoginActivity loginActivity = (UserTransparentLoginActivity) activity;
            View backView = view.findViewById(R.id.aliuser_dialog_title_back_tv);
            if (backView != null) {
                // A stack size of 1 leaves nothing to go back to, so the back control is hidden;
                // otherwise its taps go to the activity's onBackPressed.
                if (loginActivity.getStackSize() == 1) {
                    backView.setVisibility(View.GONE);
                } else {
                    backView.setVisibility(View.VISIBLE);
                    backView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginActivity.onBackPressed();
                        }
                    });
                }

            }
        }
    }

}
