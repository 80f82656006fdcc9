/*
 * Receives the result of a single sign-on hand-off and closes itself when the login flow ends.
 * onCreate logs the package that launched it, found by reflection. It then registers a local
 * broadcast receiver for login success, failure, network error and web-view cancel, and hands the
 * incoming intent to SsoLogin, with this activity as the callback target. Failure and cancel
 * callbacks finish directly. The success callbacks pass their data to a_2.a and do not call finish
 * themselves. The receiver is unregistered in onDestroy.
 */
package com.brilevan.treasure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.app.init.Debuggable;
import com.ali.user.mobile.base.helper.BroadCastHelper;
import com.ali.user.mobile.info.AlipayInfo;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.model.LoginParam;
import com.alipay.auth.mobile.api.IAlipayAuthEventHandler;
import com.brilevan.treasure.base.login.LoginFacade;
import com.taobao.android.a_2;
import com.taobao.android.sso.v2.launch.ILoginListener;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.android.sso.v2.launch.exception.SSOException;
import com.taobao.android.sso.v2.launch.model.ISsoRemoteParam;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.constants.LoginEnvType;

import java.lang.reflect.Method;

import app.boot.AppLog;
import app.boot.ToastUtils;

public class ResultActivity extends Activity implements IAlipayAuthEventHandler, ILoginListener {


    private Context context;
    private BroadcastReceiver loginReceiver;
    /**
     * Never reassigned in this class, so the failure toasts in onFail and alipayAuthFailure are
     * always shown.
     */
    private boolean showFailToast = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        AppLog.logInfo("ResultActivity", "onCreate: this = " + this);
        // Any reflection failure, including a method that this platform does not expose, is caught
        // and printed, so the receiver setup and intent handling below still run.
        try {
            long startTime = System.currentTimeMillis();
            Method getActivityTokenMethod = null;
            Method getLaunchedFromPackageMethod = null;
            Object activityManager = null;
            // getMethods returns only public methods, including inherited ones, so
            // getActivityToken is found only if it is public on the running platform. If it is not
            // found, the whole lookup is skipped silently.
            Method[] methods = ResultActivity.class.getMethods();
            for (Method method : methods) {
                if (method.getName().equals("getActivityToken")) {
                    getActivityTokenMethod = method;
                    break;
                }
            }
            if (getActivityTokenMethod != null) {
                Object iBinder = getActivityTokenMethod.invoke(this);
                // getDefault is looked up by name and invoked with a null receiver as a static
                // method. The public methods of the returned object are then scanned for
                // getLaunchedFromPackage, which is called with the activity token.
                Class cls = Class.forName("android.app.ActivityManagerNative");
                Method getDefaultMethod = cls.getDeclaredMethod("getDefault");
                activityManager = getDefaultMethod.invoke(null);
                for (Method method : activityManager.getClass().getMethods()) {
                    if (method.getName().equals("getLaunchedFromPackage")) {
                        getLaunchedFromPackageMethod = method;
                        break;
                    }
                }
                if (getLaunchedFromPackageMethod != null) {
                    Object launchedFromPackage = getLaunchedFromPackageMethod.invoke(activityManager, new Object[]{iBinder});
                    Log.e("oob", "oob=" + launchedFromPackage);
                    // The elapsed time covers only the reflection lookups and calls made since
                    // startTime.
                    Log.e("timecost", "timecost = " +(System.currentTimeMillis() - startTime));
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Each of the four registered actions finishes the activity. The log line reads the user
        // id current at the moment the broadcast arrives.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.logInfo("ResultActivity", "onReceive: " +
                        "action = " + intent.getAction() + ", userId = " + LoginFacade.getInstance().getUserId());
                if ("com.ali.user.sdk.login.SUCCESS".equals(intent.getAction())) {
                    finish();
                } else if ("com.ali.user.sdk.login.FAIL".equals(intent.getAction())) {
                    finish();
                } else if ("com.ali.user.sdk.login.NETWORK_ERROR".equals(intent.getAction())) {
                    finish();
                } else if ("com.ali.user.sdk.webview.cancel"
                        .equals(intent.getAction())) {
                    finish();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ali.user.sdk.login.SUCCESS");
        filter.addAction("com.ali.user.sdk.login.FAIL");
        filter.addAction("com.ali.user.sdk.login.NETWORK_ERROR");
        filter.addAction("com.ali.user.sdk.webview.cancel");
        // Registered on the application context's LocalBroadcastManager, the same instance
        // onDestroy unregisters from, so only broadcasts sent inside this process reach it.
        LocalBroadcastManager.getInstance(this.getApplicationContext())
                .registerReceiver(loginReceiver, filter);

        // Chooses the Alipay callback handler or the generic result handler based on the launching
        // intent, passing this activity to both as the callback target.
        if (SsoLogin.isAlipayAuthCallBack(getIntent())) {
            SsoLogin.handleAlipaySSOIntent(getIntent(), this);
        } else {
            SsoLogin.handleResultIntent(this, getIntent());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.logInfo("ResultActivity", "onDestroy: this = " + this);
        // loginReceiver is null only if onCreate stopped before the receiver was created, and then
        // there is nothing to unregister.
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(this.getApplicationContext())
                    .unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public void onSuccess(Intent intent) {
        UserTrackAdapter.sendUT("TaobaoAuth_CallbackSucess");
        // Passes the result extras along with a parameter object whose ids are read from the login
        // SDK singletons at call time. Device id, IMEI, IMSI and server time are supplied as null.
        a_2.a(ResultActivity.this, intent.getExtras(), new ISsoRemoteParam() {
            @Override
            public String getUmidToken() {
                return AppInfo.getInstance().getUmidToken();
            }

            @Override
            public String getApdid() {
                return AlipayInfo.getInstance().getApdid();
            }

            @Override
            public String getTtid() {
                return DataProviderFactory.getDataProvider().getTTID();
            }

            @Override
            public String getAppKey() {
                return DataProviderFactory.getDataProvider().getAppkey();
            }

            @Override
            public String getAtlas() {
                // Returns daily only when the data provider's environment type equals the DEV
                // environment's SDK type. Every other environment gets an empty string.
                if (DataProviderFactory.getDataProvider().getEnvType() == LoginEnvType.DEV.getSdkEnvType()) {
                    return "daily";
                }
                return "";
            }

            @Override
            public String getDeviceId() {
                return null;
            }

            @Override
            public String getImei() {
                return null;
            }

            @Override
            public String getImsi() {
                return null;
            }

            @Override
            public String getServerTime() {
                return null;
            }
        });

    }

    /**
     * Finishes right after the toast. Unlike alipayAuthDidCancel, it sends no broadcast of its
     * own.
     */
    @Override
    public void onFail(SSOException e) {
        if (showFailToast) {
            ToastUtils.showToast(getApplicationContext(), "手淘免登失败");
        }
        finish();
    }


    @Override
    public void alipayAuthSuccess(String authToken) {
        // Only the token's length is logged, and only when debugging is enabled. A null token logs
        // length 0.
        if (Debuggable.isDebug()) {
            TLogAdapter.d("ResultActivity", "authToken received, length=" + (authToken == null ? 0 : authToken.length()));
        }
        // Hands the token to a_2.a together with the SSO key from the data provider. The activity
        // stays open here.
        a_2.a(ResultActivity.this, authToken, DataProviderFactory
                .getDataProvider().getAlipaySsoDesKey());
    }

    @Override
    public void alipayAuthDidCancel() {
        TLogAdapter.i("ResultActivity", "authCancel");
        // Unlike alipayAuthFailure, a cancel sends the NOTIFY_ALIPAY_SSO_CANCEL broadcast and
        // shows no toast before finishing.
        BroadCastHelper.sendBroadcast(LoginAction.NOTIFY_ALIPAY_SSO_CANCEL);
        finish();
    }

    @Override
    public void alipayAuthFailure() {
        TLogAdapter.i("ResultActivity", "authFailure");
        if (showFailToast) {
            ToastUtils.showToast(getApplicationContext(), "支付宝免登失败");
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0x101 combined with result 0x102, 0x103 or RESULT_CANCELED is
        // inspected. The login continues through a_2.a only when the serialized LoginParam has
        // extern params whose _ap_action is continueLogin. Any other code, null data, or missing
        // params is ignored.
        if (requestCode == 0x101) {
            if (resultCode == 0x102 || resultCode == Activity.RESULT_CANCELED || resultCode == 0x103) {
                if (null != data) {
                    LoginParam loginParam = (LoginParam) data.getSerializableExtra("loginParam");
                    if (null != loginParam && null != loginParam.externParams) {
                        if ("continueLogin".equals(loginParam.externParams.get("_ap_action"))) {
                            a_2.a(ResultActivity.this, loginParam);
                        }
                    }
                }
            }
        }
    }
}
