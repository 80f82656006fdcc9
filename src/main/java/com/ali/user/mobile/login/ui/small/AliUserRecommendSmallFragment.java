/*
 * Small-popup variant of the recommended (account and password) login page. It wires help,
 * registration and Alipay entries onto the parent's views and picks a compact SMS verification
 * page. updateLoginModeState is the central re-render: it stores the new mode, then sets the
 * account text, tips, region, protocol, password row and button text from that mode. It finishes
 * by calling updateOtherLoginMode, which wires the left link to the alternative modes, and tapping
 * that link calls updateLoginModeState again. onFlowLimitLocked enters the same flow with locally
 * built parameters when the server flow is limited.
 */
package com.ali.user.mobile.login.ui.small;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.ui.LoginClickAction;
import com.ali.user.mobile.login.ui.LoginModeState;
import com.ali.user.mobile.login.ui.RegProtocolDialog;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.service.NumberAuthService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.utils.ScreenUtil;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.config.LoginSwitch;
import com.taobao.login4android.ui.TaobaoRecommendLoginFragment;

import java.util.ArrayList;

public class AliUserRecommendSmallFragment extends TaobaoRecommendLoginFragment {

	protected View aliuser_divider_reg;
	protected View aliuser_login_alipay_login_divider;
	protected View aliuser_login_forget_pwd_divider;
	private ImageView mAlipayImageview;
	/**
	 * Height passed to the registration protocol dialog built in getRegProtocolDialog.
	 */
	public static final int REG_HEIGHT = 280;
	@Override
	public void initViews(View view) {
		aliuser_login_alipay_login_divider = view.findViewById(R.id.aliuser_login_alipay_login_divider);
		aliuser_login_forget_pwd_divider = view.findViewById(R.id.aliuser_login_forget_pwd_divider);
		aliuser_divider_reg = view.findViewById(R.id.aliuser_divider_reg);

		view.findViewById(R.id.aliuser_switch_help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openHelp();
			}
		});
		
		super.initViews(view);

		mAlipayImageview = (ImageView) view.findViewById(R.id.aliuser_login_alipay_login_imageview);
		if (mAlipayImageview != null){
			mAlipayImageview.setOnClickListener(this);
			showAlipay();
		}
		
		LayoutUtil.navLayout(mAttachedActivity, view, getPageName(), 
				getString(R.string.aliuser_login_welcome));

		// The registration link and its divider are shown or hidden together, and only when both
		// views exist.
		if (mUserLoginActivity.mShowRegTV) {
			if(mRegTV != null && aliuser_divider_reg != null){
				mRegTV.setVisibility(View.VISIBLE);
				aliuser_divider_reg.setVisibility(View.VISIBLE);
			}
		}else{
			if(mRegTV != null && aliuser_divider_reg != null){
				mRegTV.setVisibility(View.GONE);
				aliuser_divider_reg.setVisibility(View.GONE);
			}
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
	public void onClick(View v) {
    	if (v.getId() == R.id.aliuser_login_alipay_login_imageview){
    		addCheckAction(LoginClickAction.ACTION_ALIPAY);
    	}else {
			super.onClick(v);
		}
	}

	@Override
	protected int getLayoutContent() {
		return R.layout.aliuser_fragment_recommend_login_small;
	}

	
	/*************************************** 提供给优雅降级使用 ***************************************/

	@Override
	public void onFlowLimitLocked(String userInputName) {
		// Returns before touching views when isActive reports false.
		if(!isActive()){
			return;
		}
		ArrayList<String> availableLoginModes = new ArrayList<String>();
		availableLoginModes.add(LoginModeState.PASSWORD.name());
		LoginParam loginParam = new LoginParam();
		loginParam.loginAccount = userInputName;
		loginParam.countryCode = "CN";
		loginParam.phoneCode = "+86";
		if (isChineseMobile(userInputName)) {
			availableLoginModes.add(LoginModeState.SMS_LOGIN.name());
			onRecommendSmsLogin(LoginModeState.SMS_LOGIN.name(), availableLoginModes, loginParam);
		} else {
			onRecommendPwdLogin(LoginModeState.PASSWORD.name(), availableLoginModes, loginParam);
		}
	}

	/*************************************** 设置region占位属性 ***************************************/

	@Override
	protected void resizeLoginAccountETPadding() {
		// Uses the same self-removing layout listener. The left padding becomes the region width
		// plus 20, so a 90 px label gives 110 and the account text starts after the label; the
		// other sides keep their padding.
		mRegionTV.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// remove this listener, we have finished the layout
						mRegionTV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						mLoginAccountET.setPadding(mRegionTV.getWidth() + 20,
								mLoginAccountET.getPaddingTop(),
								mLoginAccountET.getPaddingRight(),
								mLoginAccountET.getPaddingBottom());
					}
				});
	}

	@Override
	protected void resetLoginAccountETPadding() {
		// Restores a fixed left padding of 30 for modes without the region label, undoing
		// resizeLoginAccountETPadding.
		mLoginAccountET.setPadding(30, mLoginAccountET.getPaddingTop(),
				mLoginAccountET.getPaddingRight(),
				mLoginAccountET.getPaddingBottom());
	}

	@Override
	protected void viewVisibleAnimate(View targetView) {
		targetView.setVisibility(View.VISIBLE);
        // Makes the view visible first so the animator created by createAnimator, running from 0
        // to 48 dp converted by ScreenUtil.dip2px, can be seen.
        createAnimator(targetView, 0, ScreenUtil.dip2px(getContext(), 48.0F)).start();
	}

	@NonNull
	@Override
	protected Fragment getSMSVerificationFragment() throws IllegalAccessException, java.lang.InstantiationException{
		Fragment fragment;
		// A fragment class supplied through the appearance extensions takes priority and is
		// created by reflection, which is why the method declares IllegalAccessException and
		// InstantiationException. With no extension, or no class set, it falls back to the
		// built-in small SMS fragment.
		LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
		if (mAppreanceExtentions != null && mAppreanceExtentions.getSmallSMSVerificationLoginFragment() != null){
			fragment = (Fragment) mAppreanceExtentions.getSmallSMSVerificationLoginFragment().newInstance();
		}else {
			fragment = new AliUserSMSLoginVerificationSmallFragment();
		}
		return fragment;
	}

	@Override
	protected void updateLoginModeState(LoginModeState loginModeState) {
		// The mode is stored first because the later steps and updateOtherLoginMode read
		// mCurrentLoginModeState. Tips are hidden and the region visibility is reset before the
		// SMS branch below can override them.
		mCurrentLoginModeState = loginModeState;
		if (mTipsTV != null) {//update valiation pop view styles
			mTipsTV.setVisibility(View.GONE);
		}
		mRegionTV.setVisibility(mCurrentLoginModeState.regionTVVisibility);

		// LOCATION restores the user's original input, and PASSWORD shows
		// getAccountNameForPassword of the recommended id. SMS_LOGIN leaves the text as it is;
		// when a masked mobile was returned, it shows it in the tips and hides the region. Any
		// other mode shows the recommended id.
		if (mCurrentLoginModeState == LoginModeState.LOCATION) {
			mLoginAccountET.setText(mOriginUserInput);
		} else if (mCurrentLoginModeState == LoginModeState.PASSWORD) {
			mLoginAccountET.setText(getAccountNameForPassword(mRecommendLoginId));
		} else if (mCurrentLoginModeState == LoginModeState.SMS_LOGIN) {
			if (mLoginFlowReturnData != null && !TextUtils.isEmpty(mLoginFlowReturnData.maskMobile)
					&& mTipsTV != null) {
				mTipsTV.setVisibility(View.VISIBLE);
				mRegionTV.setVisibility(View.GONE);
				mTipsTV.setText(getString(R.string.aliuser_sms_nick_login_tips,  mLoginFlowReturnData.maskMobile + " "));
			}
		}else {
			mLoginAccountET.setText(mRecommendLoginId);
		}
		// 短信登录和葫芦登录区域显示
		if (mCurrentLoginModeState == LoginModeState.SMS_LOGIN
				|| mCurrentLoginModeState == LoginModeState.SIM_LOGIN) {
			initRegionInfo(mLoginParam);
		} else {
			resetLoginAccountETPadding();
		}

		mRightFuncTV.setVisibility(mCurrentLoginModeState.rightFuncTVVisibility);
		aliuser_login_forget_pwd_divider.setVisibility(mCurrentLoginModeState.rightFuncTVVisibility);

		// With the checkbox switch on, the protocol text is always shown and built by
		// generateProtocol. It takes the name and URL from NumberAuthService's auth info map only
		// when the mode shows its protocol and the service and map exist; otherwise both stay
		// empty strings. With the switch off, the text follows the mode's protocolVisibility and
		// shows the one-key login help string.
		if (mCheckBoxSwitch) {
			mProtocolTV.setVisibility(View.VISIBLE);
			String menu = "";
			String url = "";
			if (mCurrentLoginModeState.protocolVisibility == View.VISIBLE
					&& ServiceFactory.getService(NumberAuthService.class) != null
					&&ServiceFactory.getService(NumberAuthService.class).getAuthInfoMap() != null) {
				menu = ServiceFactory.getService(NumberAuthService.class).getAuthInfoMap().get("protocolName");
				url = ServiceFactory.getService(NumberAuthService.class).getAuthInfoMap().get("protocolURL");
			}
			generateProtocol(menu, url);
		} else  {
			if (mProtocolTV != null) {
				mProtocolTV.setVisibility(mCurrentLoginModeState.protocolVisibility);
				mProtocolTV.setText(getString(R.string.aliuser_onekey_login_help));
			}
		}

		if (mCurrentLoginModeState.passwordVisibility == View.VISIBLE) {
			viewVisibleAnimate(mPasswordRL);
		} else {
			viewGoneAnimate(mPasswordRL);
		}

		mRecommendLoginNextBtn.setText(mCurrentLoginModeState.loginBtnText);

		updateOtherLoginMode(mCurrentLoginModeState);
	}

	/**
	 * 设置其他登录方式入口,更新左侧文字&点击事件的触发
	 * @param currentLoginModeState 当前登录态
	 */
	@Override
	protected void updateOtherLoginMode(final LoginModeState currentLoginModeState) {
		//切换至短信登录方式切换到短信登录文案
		if(currentLoginModeState == LoginModeState.LOCATION && LoginSwitch.getSwitch("recommend_login_degrade_switch", "false")){
			mLeftFuncTV.setVisibility(View.VISIBLE);
			mLeftFuncTV.setText(R.string.aliuser_login_sms_login);
			mLeftFuncTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UserTrackAdapter.sendControlUT(getPageName(), "rollback");
					Intent intent = mUserLoginActivity.getIntent();
					if (intent == null) {
						intent = new Intent();
					}
					intent.putExtra("degrade", true);
					mUserLoginActivity.gotoMobileLoginFragment(intent);
				}
			});
			return;
		}
		//组装其他登录方式
		if (mAvailableLoginModes == null || mAvailableLoginModes.size() == 0) {
			mLeftFuncTV.setVisibility(View.GONE);
			aliuser_login_forget_pwd_divider.setVisibility(View.GONE);
		} else if (mAvailableLoginModes.size() == 1 && mCurrentLoginModeState == LoginModeState.SIM_LOGIN) {
			final LoginModeState otherLoginMode = LoginModeState.valueOf(mAvailableLoginModes.get(0));
			// loginModeName is passed to setText as a string resource id; a value that is not
			// above 0 hides the link and the divider instead.
			if(otherLoginMode.loginModeName > 0){
				mLeftFuncTV.setVisibility(View.VISIBLE);
				mLeftFuncTV.setText(otherLoginMode.loginModeName);
				mLeftFuncTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records the switch, then re-renders the page in the chosen mode, which
						// recomputes this link as well.
						switchLoginModeHit(otherLoginMode);
						updateLoginModeState(otherLoginMode);
					}
				});
			}else{
				mLeftFuncTV.setVisibility(View.GONE);
				aliuser_login_forget_pwd_divider.setVisibility(View.GONE);
			}
		} else if (mAvailableLoginModes.size() == 1) {
			mLeftFuncTV.setVisibility(View.GONE);
			aliuser_login_forget_pwd_divider.setVisibility(View.GONE);
		}else if (mAvailableLoginModes.size() == 2 && mCurrentLoginModeState != LoginModeState.SIM_LOGIN) {//只有两种可用的登录方式 则直接显示otherloginmode
			if(currentLoginModeState != LoginModeState.LOCATION){
				// Wires the link to each entry whose name differs from the current mode; for
				// example, [PASSWORD, SMS_LOGIN] while in PASSWORD gives a link to SMS_LOGIN. If
				// the current mode is not in the list, both entries match and the later one
				// overwrites the link.
				for(String oneAvailableLoginMode:mAvailableLoginModes){
					if(!TextUtils.equals(currentLoginModeState.name(), oneAvailableLoginMode)){
						final LoginModeState otherLoginMode = LoginModeState.valueOf(oneAvailableLoginMode);
						if(otherLoginMode.loginModeName > 0){
							mLeftFuncTV.setVisibility(View.VISIBLE);
							mLeftFuncTV.setText(otherLoginMode.loginModeName);
							mLeftFuncTV.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switchLoginModeHit(otherLoginMode);
									updateLoginModeState(otherLoginMode);
								}
							});
						}else{
							mLeftFuncTV.setVisibility(View.GONE);
							aliuser_login_forget_pwd_divider.setVisibility(View.GONE);
						}
					}
				}
			}else{
				mLeftFuncTV.setVisibility(View.GONE);
				aliuser_login_forget_pwd_divider.setVisibility(View.GONE);
			}
		}else {
			if (currentLoginModeState != LoginModeState.LOCATION) {
				mLeftFuncTV.setVisibility(View.VISIBLE);
				mLeftFuncTV.setText(R.string.aliuser_login_more_login);
				mLeftFuncTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Logs the tap with the recommend login type, then opens the menu of other
						// modes for the current state.
						UserTrackAdapter.sendControlUT(getPageName(), "chooseother", mRecommendLoginType);
						showMoreLoginModeMenu(currentLoginModeState);
					}
				});
			} else {
				mLeftFuncTV.setVisibility(View.GONE);
				aliuser_login_forget_pwd_divider.setVisibility(View.GONE);
			}
		}
	}

	@NonNull
	@Override
	protected BottomMenuFragment getBottomMenuFragment() {
		BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
		bottomMenuFragment.setTransparent(false);// for small version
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
		dialog.setHeight(REG_HEIGHT);
		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
        UserTrackAdapter.pageDisAppear(getActivity());
	}

	@Override
	public String getPageName() {
		return "Page_poplogin";
	}
}
