/*
 * Shows a small login sheet whose main button starts Alipay authorization through AlipayAuth,
 * behind an optional protocol checkbox that may have to be accepted first. onCreate parses the
 * LoginParam passed in the arguments and builds the user-login and face-login presenters from it.
 * initViews then wires the views and starts the user-login presenter, so it relies on onCreate
 * having run first. Clicks go through addCheckAction, which either acts at once or, when the
 * checkbox switch is on and the box is unchecked, shows an agreement dialog whose accept button
 * ticks the box and continues. Presenter results come back through the FaceLoginView callbacks and
 * are passed on to the user-login presenter.
 */
package com.ali.user.mobile.login.ui.small;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.log.ApiReferer;
import com.ali.user.mobile.log.LongLifeCycleUserTrack;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.presenter.FaceLoginPresenter;
import com.ali.user.mobile.login.presenter.UserLoginPresenter;
import com.ali.user.mobile.login.ui.BaseLoginFragment;
import com.ali.user.mobile.login.ui.FaceLoginView;
import com.ali.user.mobile.login.ui.PermissionUtils;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.service.FaceService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.utils.ProtocolHelper;
import com.alibaba.fastjson.JSON;
import com.taobao.android.a_2;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.config.LoginSwitch;
import com.taobao.login4android.ui.TaobaoRegProtocolDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliUserAlipaySmallFragment extends BaseLoginFragment implements FaceLoginView {
    protected UserLoginPresenter mUserLoginPresenter;
    protected FaceLoginPresenter mFaceLoginPresenter;

    /**
     * Box state carried in the "check" argument; it is read in initParams during onCreate and used
     * in initViews to preset the checkbox.
     */
    protected boolean mPreviousChecked;
    protected CheckBox mProtocolCB;
    protected TextView mProtocolTV;
    protected View mAlipayLoginBtn;
    protected View mRecommendLoginTV;
    /**
     * Value of the login_check_box switch, defaulting to "true". When false, the protocol text is
     * not generated and clicks skip the agreement check entirely.
     */
    protected boolean mCheckBoxSwitch;
    protected LoginParam loginParam = null;
    /**
     * Source copied from the incoming LoginParam and set on every param that goAlipay builds; it
     * stays null when no param was passed.
     */
    protected String mSource;

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_alipay_small;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any Throwable is caught so that a failure in the permission check cannot break
            // resuming the fragment.
            PermissionUtils.onResume(getBaseActivity(), getContext(), getFragmentManager(), getPageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mCheckBoxSwitch = LoginSwitch.getSwitch("login_check_box", "true");
        mProtocolCB = view.findViewById(R.id.aliuser_reg_checkbox);
        ProtocolHelper.setCheckBox(mProtocolCB, getPageName(), mCheckBoxSwitch, mPreviousChecked);
        mProtocolTV = view.findViewById(R.id.aliuser_protocol_tv);

        if (mCheckBoxSwitch) {
            generateProtocol("","");
        }

        View moreBtn = view.findViewById(R.id.aliuser_switch_help);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelp();
            }
        });

        mAlipayLoginBtn = view.findViewById(R.id.aliuser_login_login_btn);
        mRecommendLoginTV = view.findViewById(R.id.aliuser_switch_recommend_login);
        if(mRecommendLoginTV != null){
            mRecommendLoginTV.setOnClickListener(this);
        }

        LayoutUtil.navLayout(mAttachedActivity, view, getPageName(), getString(R.string.aliuser_login_welcome));

        setOnClickListener(mAlipayLoginBtn);
        // The presenter was created in initParams during onCreate, so it is non-null here.
        mUserLoginPresenter.onStart();
    }

    protected void generateProtocol(String titleTxt,String okBtnText) {
        ProtocolHelper.generateProtocol(ProtocolHelper.getProtocolModel(getActivity(), titleTxt,okBtnText),
                mAttachedActivity, mProtocolTV, getPageName(), false);
    }

    @Override
    public boolean onBackPressed() {
        UserTrackAdapter.sendControlUT(getPageName(), "back");
        // Returning false leaves the back event unconsumed; this only records the tracking event.
        return false;
    }

    @Override
    public void onBackPress() {
        onBackPressed();
        // Logs through onBackPressed first, then closes the sheet.
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
    }

    protected void initParams(){
        Bundle bundle = getArguments();
        // Reset first so that missing or empty arguments leave it null, and both presenters are
        // then built with a null param.
        loginParam = null;
        if (bundle != null) {
            mPreviousChecked = bundle.getBoolean("check");
            String paramStr = (String)bundle.get("PARAM_LOGIN_PARAM");
            // Cleared after reading, so a later initParams call on the same bundle finds an empty
            // string and does not parse the param again.
            bundle.putString("PARAM_LOGIN_PARAM","");
            if (!TextUtils.isEmpty(paramStr)) {
                loginParam = JSON.parseObject(paramStr, LoginParam.class);
                if (loginParam != null){
                    mSource = loginParam.source;
                }
            }
        }

        mUserLoginPresenter = new UserLoginPresenter(this, loginParam);
        mFaceLoginPresenter = new FaceLoginPresenter(this,loginParam);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.aliuser_switch_recommend_login) {
            UserTrackAdapter.sendControlUT(getPageName(), "otherid");
            switchToRecommendLogin();
        } else if (id == R.id.aliuser_login_login_btn) {
            // 0 selects the Alipay path in doRealAction.
            addCheckAction(0);
        } else {
            super.onClick(view);
        }
    }

    /**
     * from is the action code: 0 runs goAlipay and any other value runs face login. With the
     * switch off the action runs directly; otherwise the agreement check decides.
     */
    public void addCheckAction(final int from){
        if (!mCheckBoxSwitch) {
            doRealAction(from);
        }else{
            onCheckLogin(from);
        }
    }

    protected void onCheckLogin(final int from) {
        if (!mCheckBoxSwitch) {
            doRealAction(from);
            return;
        }
        // A missing checkbox counts as agreed, so the action runs without a dialog.
        if (mProtocolCB == null || mProtocolCB.isChecked()) {
            doRealAction(from);
        } else {

            UserTrackAdapter.sendUT(getPageName(), "RegAgreement");
            final TaobaoRegProtocolDialogFragment protocolDialogFragment = getRrotocolFragment();
            protocolDialogFragment.setPostiveBtnText(getString(R.string.aliuser_agree));
            protocolDialogFragment.setNegativeBtnText(getString(R.string.aliuser_protocol_disagree));
            protocolDialogFragment.setNagetive(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isActive()) {
                        return;
                    }
                    UserTrackAdapter.sendControlUT(getPageName(), "Agreement_Button_Agree");
                    protocolDialogFragment.dismissAllowingStateLoss();
                }
            });
            protocolDialogFragment.setPositive(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isActive()) {
                        return;
                    }
                    UserTrackAdapter.sendControlUT(getPageName(), "Agreement_Button_Cancel");
                    protocolDialogFragment.dismissAllowingStateLoss();
                    // The box is ticked before continuing, so a later click passes the check
                    // without showing the dialog again.
                    mProtocolCB.setChecked(true);
                    doRealAction(from);
                }
            });
            // Needs getActivity to be non-null, because the dialog is shown on the activity's
            // support fragment manager.
            protocolDialogFragment.show(getActivity().getSupportFragmentManager(), getPageName());
        }
    }

    /**
     * Only 0 maps to the Alipay path; every other value, such as 1, goes to face login.
     */
    public void doRealAction(int from){
        if(from == 0){
            goAlipay();
        }else{
            onFaceLogin();
        }
    }

    protected void onFaceLogin() {
        // If no FaceService is registered, nothing happens and no tracking event is sent.
        FaceService faceService = ServiceFactory.getService(
                FaceService.class);
        if (faceService != null) {
            LoginParam faceLoginParam = new LoginParam();
            // Needs the activity's mHistoryAccount to be set, since its user id and token key
            // identify the account for the scan.
            faceLoginParam.havanaId = mUserLoginActivity.mHistoryAccount.userId;
            faceLoginParam.deviceTokenKey = mUserLoginActivity.mHistoryAccount.tokenKey;
            faceLoginParam.traceId = ApiReferer.generateTraceId("scanfaceLogin",getPageName());
            faceLoginParam.loginSourceType = "scanfaceLogin";
            faceLoginParam.loginSourcePage = getPageName();
            Map<String,String> args = new HashMap<>();
            // String concatenation turns a null trace id into the text "null" rather than failing.
            args.put("sdkTraceId",""+faceLoginParam.traceId);
            UserTrackAdapter.sendControlUT(getPageName(), "loginAction",
                    "", "scanfaceLogin",args);
            // The result comes back through onSuccess or onError, which pass it on to the
            // user-login presenter.
            mFaceLoginPresenter.fetchScanToken(faceLoginParam);
        }
    }

    protected void switchToRecommendLogin(){
        // Reuses the activity's own intent so its extras carry over, and adds the box state so the
        // next screen can restore it.
        Intent intent = mUserLoginActivity.getIntent();
        if(intent == null){
            intent = new Intent();
        }
        if (mProtocolCB != null){
            intent.putExtra("check",mProtocolCB.isChecked());
        }
        mUserLoginActivity.switchToRecommendLogin(intent);
    }
    protected void goAlipay() {
        // The long-lived tracking scene is set to this page before the new login param is built.
        LongLifeCycleUserTrack.setScene(getPageName());
        LoginParam newLoginParam = new LoginParam();
        newLoginParam.traceId = ApiReferer.generateTraceId("asoLogin",getPageName());
        newLoginParam.loginSourcePage = getPageName();
        newLoginParam.loginSourceType = "asoLogin";
        newLoginParam.source = mSource;
        a_2.a(newLoginParam);
        Map<String,String> args = new HashMap<>();
        args.put("sdkTraceId",""+newLoginParam.traceId);
        UserTrackAdapter.sendControlUT(getPageName(), "loginAction",
                "", "asoLogin",args);
        // Authorization is handed to AlipayAuth with this fragment, after the param is set up and
        // the click is tracked.
        AlipayAuth.onAlipayLoginClick(this);
    }

    @Override
    public void onSuccess(LoginParam loginParam, RpcResponse rpcResponse) {
        // The loading indicator is closed before the presenter handles the success.
        dismissLoading();
        mUserLoginPresenter.onLoginSuccess(loginParam, rpcResponse);
    }

    @Override
    public void onGetRegion(List<RegionInfo> regionInfoList) {

    }

    @Override
    public void onNeedVerification(String loginId, int type) {

    }

    @Override
    public void onError(RpcResponse rpcResponse) {
        mUserLoginPresenter.onLoginFail(rpcResponse);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mUserLoginPresenter != null){
            // Null-checked because the presenter is only created in onCreate.
            mUserLoginPresenter.onDestory();
        }
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.TAOBAO_ACCOUNT;
    }

    @Override
    public int getLoginSite() {
        // In history mode the remembered account's site wins; otherwise the data provider's
        // default site is used.
        if(isHistoryMode && mUserLoginActivity.mHistoryAccount != null){
            return mUserLoginActivity.mHistoryAccount.getLoginSite();
        }
        return DataProviderFactory.getDataProvider().getSite();
    }

    @Override
    public void toLastLoginFragment() {
        Intent newIntent = new Intent();
        if(mUserLoginPresenter != null){
            if(mUserLoginPresenter.getLoginParam() != null){
                // Only the source is carried to the password or SMS screen; every other field of
                // the current param is dropped.
                LoginParam loginParam = new LoginParam();
                loginParam.source = mUserLoginPresenter.getLoginParam().source;
                newIntent.putExtra("PARAM_LOGIN_PARAM", JSON.toJSONString(loginParam));
            }
        }
        mUserLoginActivity.goPwdOrSMSFragment(newIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // On API 23 to 28, request code 999 goes only to PermissionUtils, so neither the
        // superclass nor the presenter sees that result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && requestCode == 999) {
            // 检测权限方法
            try {
                PermissionUtils.onActivityResult(getBaseActivity(),getContext(),getPageName());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, i);
            mUserLoginPresenter.onActivityResult(requestCode, resultCode, i);
        }
    }

    @Override
    public void setLoginAccountInfo(String loginAccount) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the page as gone to user tracking each time the fragment pauses.
        UserTrackAdapter.pageDisAppear(getActivity());
    }
    @Override
    public String getPageName() {
        return "Page_alipay_poplogin";
    }


}
