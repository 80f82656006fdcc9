/*
 * Small-popup variant of the SMS (mobile number) login page. It swaps in a compact layout and
 * wires a help link, a switch to the recommended account login and an Alipay icon onto the views
 * the parent builds. It also sizes its dialogs and input padding for the small window. initViews
 * must run first, because it fills the fields that onClick, showAlipay and switchToRecommendLogin
 * read later. Back presses and pauses are reported through UserTrackAdapter under a page name that
 * depends on whether a history account is shown.
 */
package com.ali.user.mobile.login.ui.small;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.ui.LoginClickAction;
import com.ali.user.mobile.login.ui.RegProtocolDialog;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.utils.StringUtil;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.ui.TaobaoMobileLoginFragment;

public class AliUserMobileSmallFragment extends TaobaoMobileLoginFragment {

	protected TextView mRecommendLoginTV;// 推荐页面登录链接
	protected View aliuser_login_alipay_login_divider;
	private ImageView mAlipayImageview;
	
	@Override
	public void initViews(View view) {
		// Looked up before showAlipay runs, because showAlipay passes this divider to AlipayAuth
		// together with the icon.
		aliuser_login_alipay_login_divider = view.findViewById(R.id.aliuser_login_alipay_login_divider);
		
		view.findViewById(R.id.aliuser_switch_help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openHelp();
			}
		});
		
		super.initViews(view);

		mRecommendLoginTV = (TextView) view.findViewById(R.id.aliuser_switch_recommend_login);
		if (null != mRecommendLoginTV) {
			mRecommendLoginTV.setOnClickListener(this);
		}
		
		mAlipayImageview = (ImageView) view.findViewById(R.id.aliuser_login_alipay_login_imageview);
		if (mAlipayImageview != null){
			mAlipayImageview.setOnClickListener(this);
			showAlipay();
		}
		
		// In history mode the title shows the remembered account name as formatted by
		// StringUtil.hideAccountTitle. With no activity, no history account or an empty stored
		// name, it falls back to the generic welcome text.
		if(isHistoryMode && mUserLoginActivity != null && mUserLoginActivity.mHistoryAccount != null
				&& !TextUtils.isEmpty(mUserLoginActivity.mHistoryAccount.userInputName)){
			LayoutUtil.navLayout(mAttachedActivity, view, getPageName(),
					StringUtil.hideAccountTitle(getActivity(), mUserLoginActivity.mHistoryAccount.userInputName));
		}else{
			LayoutUtil.navLayout(mAttachedActivity, view, getPageName(), 
					getString(R.string.aliuser_login_welcome));
		}
	}
	
    @Override
    public boolean onBackPressed() {
        UserTrackAdapter.sendControlUT(getPageName(), "back");
        return false;
    }

	@Override
	public void onBackPress() {
        onBackPressed();
		super.dismiss();
	}

	@Override
	protected int getLayoutContent() {
		return R.layout.aliuser_fragment_mobile_login_small;
	}

	@Override
	public void onClick(View v) {
		// Only the two views added by this subclass are handled here; every other click goes to
		// the parent handler.
		if (v.getId() == R.id.aliuser_switch_recommend_login) {
			UserTrackAdapter.sendControlUT(getPageName(), "otherid");
			switchToRecommendLogin();
		}else if (v.getId() == R.id.aliuser_login_alipay_login_imageview){
    		addCheckAction(LoginClickAction.ACTION_ALIPAY);
    	}else {
			super.onClick(v);
		}
	}

	/**
	 * 账号、密码快速登录模式
	 */
	protected void switchToRecommendLogin(){
		// Reuses the activity's launch intent when there is one, so its extras travel on. The
		// protocol checkbox state is added as "check" only when a checkbox exists.
		Intent intent = mUserLoginActivity.getIntent();
		if(null == intent){
			intent = new Intent();
		}
        if (mProtocolCB != null){
            intent.putExtra("check", mProtocolCB.isChecked());
        }
		mUserLoginActivity.switchToRecommendLogin(intent);
	}

	@Override
	protected void resizeMobileETPadding() {
		// Widths are known only after layout, so the padding is set from a global layout listener
		// that removes itself on its first call. For example, a region label 100 px wide and a
		// clear button 40 px wide give a left padding of 120 and a right padding of 70, which
		// keeps typed text clear of both.
		mRegionTV.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// remove this listener, we have finished the layout
						mRegionTV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						mMobileET.setPadding(mRegionTV.getWidth() + 20,
								mMobileET.getPaddingTop(),
								mMobileClearBtn.getWidth()+30,
								mMobileET.getPaddingBottom());
					}
				});
	}

	@NonNull
	@Override
	protected BottomMenuFragment getBottomMenuFragment() {
		BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
		bottomMenuFragment.setTransparent(false);//for small version
		return bottomMenuFragment;
	}
	
	@Override
	protected void showAlipay() {
		AlipayAuth.showAlipay(this, mAlipayImageview,aliuser_login_alipay_login_divider);
	}

	@Override
	protected RegProtocolDialog getRegProtocolDialog() {
		final RegProtocolDialog dialog =  new RegProtocolDialog();
		dialog.setShowInset(true);
		dialog.setHeight(280);
		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
        UserTrackAdapter.pageDisAppear(getActivity());
	}

	@Override
	public String getPageName() {
		// Keeps tracking for history-account popups separate from plain SMS popups.
		if (isHistoryMode) {
			return "Page_history_sms_poplogin";
		}
		return "Page_sms_poplogin";
	}
}
