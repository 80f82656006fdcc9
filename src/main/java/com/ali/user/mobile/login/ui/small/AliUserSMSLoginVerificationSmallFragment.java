/*
 * Small-popup variant of the SMS code entry page. It swaps in a compact layout, titles the
 * navigation bar with the code hint, and reports back presses and pauses under a page name taken
 * from the page that opened it.
 */
package com.ali.user.mobile.login.ui.small;

import android.text.TextUtils;
import android.view.View;

import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.ui.AliUserSMSLoginVerificationFragment;
import com.ali.user.mobile.login.ui.RegProtocolDialog;
import com.ali.user.mobile.ui.ext.R;

public class AliUserSMSLoginVerificationSmallFragment extends AliUserSMSLoginVerificationFragment {

	@Override
	public void initViews(View view) {
		super.initViews(view);
		LayoutUtil.navLayout(mAttachedActivity, view, getPageName(), getString(R.string.aliuser_sms_code_hint));
	}

	@Override
	protected int getLayoutContent() {
		return R.layout.aliuser_fragment_sms_login_verification_small;
	}

	@Override
	protected RegProtocolDialog getRegProtocolDialog() {
		final RegProtocolDialog dialog =  new RegProtocolDialog();
		dialog.setShowInset(true);
		dialog.setHeight(280);
		return dialog;
	}

	@Override
	public void onBackPress() {
		onBackPressed();
	}

	@Override
	public boolean onBackPressed() {
		UserTrackAdapter.sendControlUT(getPageName(), "back");
		return super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		UserTrackAdapter.pageDisAppear(getActivity());
	}

	@Override public String getPageName() {
		// Falls back to the default name when there is no login parameter or no source page.
		// Otherwise it appends "_inputcode", so "Page_poplogin" becomes "Page_poplogin_inputcode".
		if(loginParam == null){
			return "Page_inputcode_poplogin";
		}
		if(TextUtils.isEmpty(mOutterSourcePage)){
			return "Page_inputcode_poplogin";
		}
		return mOutterSourcePage+"_inputcode";
	}
}
