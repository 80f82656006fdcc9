/*
 * Face-login screen that adds an Alipay quick-login link and a protocol-agreement checkbox to the
 * base face login. Clicks on the Alipay link or the scan button become an action code (1 or 0)
 * that goes through addCheckAction. When the protocol switch is on and the box is unchecked, a
 * dialog must be accepted first, and doRealAction then starts face login or the Alipay flow.
 * mCheckBoxSwitch, read in initViews, is the shared state that decides whether the agreement gate
 * applies, so initViews must run before any click is handled. Permission handling is passed to
 * PermissionUtils on resume and for one activity result code.
 */
package com.taobao.login4android.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ali.user.mobile.log.ApiReferer;
import com.ali.user.mobile.log.LongLifeCycleUserTrack;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.ui.BaseFaceLoginFragment;
import com.ali.user.mobile.login.ui.PermissionUtils;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.ui.ext.R;
import com.ali.user.mobile.utils.ProtocolHelper;
import com.taobao.android.a_2;
import com.taobao.login4android.activity.auth.AlipayAuth;
import com.taobao.login4android.config.LoginSwitch;

import java.util.HashMap;
import java.util.Map;

public class TaobaoFaceLoginFragment extends BaseFaceLoginFragment {

    // 协议与checkbox
    protected TextView mProtocolTV;
    // 是否开启协议
    protected boolean mCheckBoxSwitch;
    //是否上次使用过协议
    protected boolean mPreviousChecked;

    /**
     * Alipay quick-login link; when the layout lacks this view it stays null and no listener or
     * Alipay display is set up.
     */
    protected TextView mAlipayLoginTV;

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // 支付宝快捷登录
        mAlipayLoginTV = (TextView) rootView.findViewById(R.id.ali_user_login_alipay_login_tv);
        if (mAlipayLoginTV != null) {
            mAlipayLoginTV.setOnClickListener(this);
            showAlipay();
        }

        // 是否开启协议功能，默认开启
        // 协议相关
        mCheckBoxSwitch = LoginSwitch.getSwitch("login_check_box", "true");
        mProtocolCB = (CheckBox) rootView.findViewById(R.id.aliuser_reg_checkbox);
        // mPreviousChecked is passed as it stands; initViews does not assign it.
        ProtocolHelper.setCheckBox(mProtocolCB, getPageName(), mCheckBoxSwitch, mPreviousChecked);
        mProtocolTV = (TextView) rootView.findViewById(R.id.aliuser_protocol_tv);
        // The protocol text is built only when the switch is on, with empty protocol and type
        // strings.
        if (mCheckBoxSwitch) {
            generateProtocol("", "");
        }
    }

    protected void generateProtocol(String protocols, String protocolsType) {
        ProtocolHelper.generateProtocol(ProtocolHelper.getProtocolModel(getActivity(), protocols, protocolsType),
                mAttachedActivity, mProtocolTV, getPageName(), false);
    }

    protected void showAlipay() {
        AlipayAuth.showAlipay(this, mAlipayLoginTV, null);
    }

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_face_fragment_tb;
    }

    /**
     * Routes the Alipay link to action 1 and the scan button to action 0 so both pass the protocol
     * gate; other views fall back to the base handler.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ali_user_login_alipay_login_tv) {
            addCheckAction(1);
        } else if (id == R.id.aliuser_scan_login_btn) {
            addCheckAction(0);
        } else {
            super.onClick(v);
        }
    }

    /**********************************************协议相关*************************************************************/

    /**
     * 判断协议
     */
    public void addCheckAction(int actionType) {
        // With the switch off there is no agreement check and the action runs at once.
        if (mCheckBoxSwitch) {
            onCheckLogin(actionType);
        } else {
            doRealAction(actionType);
        }
    }

    /**
     * Event for checking login ui behavior<br>
     */
    protected void onCheckLogin(final int actionType) {
        // The null check lets a layout without the checkbox skip the gate instead of failing on
        // it.
        if (!mCheckBoxSwitch || mProtocolCB == null || mProtocolCB.isChecked()) {
            doRealAction(actionType);
            return;
        }

        // add not checked alert
        UserTrackAdapter.sendUT(getPageName(), "RegAgreement");
        final TaobaoRegProtocolDialogFragment protocolDialogFragment = getRrotocolFragment();
        protocolDialogFragment.setPostiveBtnText(getString(R.string.aliuser_agree));
        protocolDialogFragment.setNegativeBtnText(getString(R.string.aliuser_protocol_disagree));
        // Declining only dismisses the dialog; the checkbox stays unchecked and no login starts.
        protocolDialogFragment.setNagetive(new View.OnClickListener() {
            public void onClick(View v) {
                // Each dialog handler checks isActive first, so a click arriving while it returns
                // false does nothing.
                if (isActive()) {
                    UserTrackAdapter.sendControlUT(getPageName(), "Agreement_Button_Agree");
                    protocolDialogFragment.dismissAllowingStateLoss();
                }
            }
        });
        protocolDialogFragment.setPositive(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isActive()) {
                    UserTrackAdapter.sendControlUT(getPageName(), "Agreement_Button_Cancel");
                    protocolDialogFragment.dismissAllowingStateLoss();
                    // The box is checked before the action runs, so a later click passes the gate
                    // directly.
                    mProtocolCB.setChecked(true);
                    doRealAction(actionType);
                }
            }
        });

        // 遮罩创建
        protocolDialogFragment.show(getActivity().getSupportFragmentManager(), getPageName());
    }

    /**
     * Any code other than 0 starts the Alipay flow, not only 1.
     */
    public void doRealAction(int actionType) {
        if (actionType == 0) {
            onFaceLogin();
        } else {
            goAlipay();
        }
    }

    /**
     * The tracking scene is set before the LoginParam is built. The trace id stored in param is
     * the one sent as sdkTraceId in the click event, and the string concatenation turns a null id
     * into "null" instead of failing.
     */
    protected void goAlipay() {
        //先设置静态变量，再传参数
        LongLifeCycleUserTrack.setScene(getPageName());
        LoginParam param = new LoginParam();
        param.traceId = ApiReferer.generateTraceId("asoLogin", getPageName());
        param.loginSourcePage = getPageName();
        param.loginSourceType = "asoLogin";
        param.source = mSource;
        a_2.a(param);

        Map<String, String> args = new HashMap<String, String>();
        args.put("sdkTraceId", param.traceId + "");
        UserTrackAdapter.sendControlUT(getPageName(),  "loginAction", "", "asoLogin", args);
        AlipayAuth.onAlipayLoginClick(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Any Throwable from the permission check is printed and swallowed, so resuming the screen
        // goes on.
        try {
            PermissionUtils.onResume(getBaseActivity(), getContext(), getFragmentManager(), getPageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only on API 23 through 28 is request code 999 handed to PermissionUtils and kept from
        // the superclass; for example, on API 29 the same code reaches super.onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (requestCode == 999) {
                try {
                    PermissionUtils.onActivityResult(getBaseActivity(), getContext(), getPageName());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
