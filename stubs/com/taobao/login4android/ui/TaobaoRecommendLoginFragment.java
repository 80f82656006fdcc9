// Stand-in for the sign-in SDK's recommend page: the user types an account, the RPC stand-in
// names the login modes for it (SMS first for a mobile, else password), and the page signs in
// with the chosen mode.
package com.taobao.login4android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.LoginDataRepository;
import com.ali.user.mobile.login.presenter.UserLoginPresenter;
import com.ali.user.mobile.login.ui.AliUserSMSLoginVerificationFragment;
import com.ali.user.mobile.login.ui.BaseLoginFragment;
import com.ali.user.mobile.login.ui.LoginClickAction;
import com.ali.user.mobile.login.ui.LoginModeState;
import com.ali.user.mobile.login.ui.RegProtocolDialog;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.ui.widget.BottomMenuFragment;
import com.ali.user.mobile.ui.widget.MenuItem;
import com.ali.user.mobile.ui.widget.MenuItemOnClickListener;
import com.ali.user.mobile.utils.ProtocolHelper;
import com.ali.user.mobile.utils.StringUtil;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.config.LoginSwitch;

import java.util.ArrayList;
import java.util.List;

public abstract class TaobaoRecommendLoginFragment extends BaseLoginFragment {

    public static class LoginFlowReturnData {
        public String maskMobile;
    }

    protected LoginModeState mCurrentLoginModeState;
    protected TextView mTipsTV;
    protected TextView mRegionTV;
    protected TextView mRightFuncTV;
    protected TextView mLeftFuncTV;
    protected TextView mProtocolTV;
    protected TextView mRegTV;
    protected TextView mRecommendLoginNextBtn;
    protected EditText mLoginAccountET;
    protected EditText mPasswordET;
    protected View mPasswordRL;
    protected String mOriginUserInput;
    protected String mRecommendLoginId;
    protected String mRecommendLoginType;
    protected LoginParam mLoginParam;
    protected List<String> mAvailableLoginModes;
    protected boolean mCheckBoxSwitch;
    protected LoginFlowReturnData mLoginFlowReturnData;
    protected UserLoginPresenter mUserLoginPresenter;

    @Override
    public void initViews(View view) {
        mTipsTV = (TextView) view.findViewById(R.id.aliuser_recommend_tips_tv);
        mRegionTV = (TextView) view.findViewById(R.id.aliuser_region_tv);
        mRightFuncTV = (TextView) view.findViewById(R.id.aliuser_login_right_func_tv);
        mLeftFuncTV = (TextView) view.findViewById(R.id.aliuser_login_left_func_tv);
        mProtocolTV = (TextView) view.findViewById(R.id.aliuser_protocol_tv);
        mRegTV = (TextView) view.findViewById(R.id.aliuser_reg_tv);
        mRecommendLoginNextBtn = (TextView) view.findViewById(R.id.aliuser_recommend_login_next_btn);
        mLoginAccountET = (EditText) view.findViewById(R.id.aliuser_login_account_et);
        mPasswordRL = view.findViewById(R.id.aliuser_login_password_rl);
        mPasswordET = (EditText) view.findViewById(R.id.aliuser_login_password_et);
        mCheckBoxSwitch = LoginSwitch.getSwitch("login_check_box", "true");
        mUserLoginPresenter = new UserLoginPresenter(this, null);
        setOnClickListener(mRecommendLoginNextBtn);
        updateLoginModeState(LoginModeState.LOCATION);
    }

    @Override
    public void onClick(View v) {
        if (v != mRecommendLoginNextBtn) {
            return;
        }
        if (mCurrentLoginModeState == LoginModeState.LOCATION) {
            String account = mLoginAccountET.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                toast(getString(R.string.aliuser_account_empty));
                return;
            }
            mOriginUserInput = account;
            mRecommendLoginId = account;
            List<String> modes = LoginDataRepository.getInstance().availableLoginModes(account);
            LoginParam param = new LoginParam();
            param.loginAccount = account;
            param.countryCode = "CN";
            param.phoneCode = "+86";
            if (LoginModeState.SMS_LOGIN.name().equals(modes.get(0))) {
                mLoginFlowReturnData = new LoginFlowReturnData();
                mLoginFlowReturnData.maskMobile = StringUtil.hideAccount(account);
                onRecommendSmsLogin(modes.get(0), modes, param);
            } else {
                onRecommendPwdLogin(modes.get(0), modes, param);
            }
        } else if (mCurrentLoginModeState == LoginModeState.PASSWORD) {
            loginWithPassword(mUserLoginPresenter, mRecommendLoginId, mPasswordET.getText().toString());
        } else {
            try {
                AliUserSMSLoginVerificationFragment.sendCodeAndOpen(this, getSMSVerificationFragment(), mRecommendLoginId, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected boolean isChineseMobile(String account) {
        return LoginDataRepository.isMobile(account);
    }

    protected void onRecommendSmsLogin(String type, List<String> modes, LoginParam param) {
        onRecommend(type, modes, param);
    }

    protected void onRecommendPwdLogin(String type, List<String> modes, LoginParam param) {
        onRecommend(type, modes, param);
    }

    private void onRecommend(String type, List<String> modes, LoginParam param) {
        mRecommendLoginType = type;
        mAvailableLoginModes = modes;
        mLoginParam = param;
        mRecommendLoginId = param.loginAccount;
        updateLoginModeState(LoginModeState.valueOf(type));
    }

    public void onFlowLimitLocked(String userInputName) {
    }

    protected void updateLoginModeState(LoginModeState state) {
        mCurrentLoginModeState = state;
    }

    protected void updateOtherLoginMode(LoginModeState state) {
    }

    protected void switchLoginModeHit(LoginModeState state) {
        UserTrackAdapter.sendControlUT(getPageName(), "switchLoginMode", state.name());
    }

    protected void showMoreLoginModeMenu(LoginModeState current) {
        final BottomMenuFragment menu = getBottomMenuFragment();
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (String name : mAvailableLoginModes) {
            final LoginModeState state = LoginModeState.valueOf(name);
            if (state == current || state.loginModeName <= 0) {
                continue;
            }
            MenuItem item = new MenuItem();
            item.setText(getString(state.loginModeName));
            item.setMenuItemOnClickListener(new MenuItemOnClickListener(menu, item) {
                @Override
                public void onClickMenuItem(View v, MenuItem menuItem) {
                    switchLoginModeHit(state);
                    updateLoginModeState(state);
                }
            });
            items.add(item);
        }
        menu.setMenuItems(items);
        menu.show(getFragmentManager(), getPageName());
    }

    protected String getAccountNameForPassword(String loginId) {
        return loginId;
    }

    protected void initRegionInfo(LoginParam param) {
        mRegionTV.setText(param != null && !TextUtils.isEmpty(param.phoneCode) ? param.phoneCode : "+86");
        resizeLoginAccountETPadding();
    }

    protected void resizeLoginAccountETPadding() {
    }

    protected void resetLoginAccountETPadding() {
    }

    protected void generateProtocol(String names, String urls) {
        ProtocolHelper.generateProtocol(ProtocolHelper.getProtocolModel(getActivity(), names, urls),
                mAttachedActivity, mProtocolTV, getPageName(), false);
    }

    protected Animator createAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null) {
                    lp.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(lp);
                }
            }
        });
        return animator;
    }

    protected void viewVisibleAnimate(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void viewGoneAnimate(View view) {
        view.setVisibility(View.GONE);
    }

    protected Fragment getSMSVerificationFragment() throws IllegalAccessException, java.lang.InstantiationException {
        return new AliUserSMSLoginVerificationFragment();
    }

    protected void addCheckAction(int action) {
        if (action == LoginClickAction.ACTION_ALIPAY) {
            AlipayAuth.onAlipayLoginClick(this);
        }
    }

    protected void showAlipay() {
    }

    protected BottomMenuFragment getBottomMenuFragment() {
        return new BottomMenuFragment();
    }

    protected RegProtocolDialog getRegProtocolDialog() {
        return new RegProtocolDialog();
    }
}
