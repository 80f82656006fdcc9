// Stand-in for the sign-in SDK's login presenter: sends the page's login param to the RPC
// stand-in and routes the answer to success, register or failure.
package com.ali.user.mobile.login.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.ali.user.mobile.base.helper.LoginDataHelper;
import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.login.LoginDataRepository;
import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.taobao.login4android.Login;

public class BaseLoginPresenter {

    protected BaseLoginView mViewer;
    protected LoginParam mLoginParam;

    public BaseLoginPresenter(BaseLoginView viewer, LoginParam loginParam) {
        mViewer = viewer;
        mLoginParam = loginParam;
    }

    public LoginParam getLoginParam() {
        return mLoginParam;
    }

    /** Logs in with the given param, which becomes the presenter's param. */
    public void login(final LoginParam param) {
        mLoginParam = param;
        login(param, new RpcRequestCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(RpcResponse response) {
                updateLoginParam(param, response);
                if (response.code == LoginDataRepository.CODE_SUCCESS) {
                    onLoginSuccess(param, response);
                } else if (response.code == LoginDataRepository.CODE_NEED_REGISTER || response.code == 14044) {
                    onReceiveRegister(param, response);
                } else {
                    onLoginFail(response);
                }
            }

            @Override
            public void onError(RpcResponse response) {
                onLoginFail(response);
            }
        });
    }

    protected void login(LoginParam loginParam, RpcRequestCallback callback) {
        if (!TextUtils.isEmpty(loginParam.smsCode)) {
            LoginDataRepository.getInstance().smsLogin(loginParam, callback);
        } else if (!TextUtils.isEmpty(loginParam.token)) {
            LoginDataRepository.getInstance().tokenLogin(loginParam.loginAccount, loginParam.token, null, callback);
        } else {
            LoginDataRepository.getInstance().pwdLogin(loginParam, callback);
        }
    }

    public void onLoginSuccess(LoginParam param, RpcResponse<LoginReturnData> result) {
        if (mViewer != null) {
            mViewer.dismissLoading();
        }
        LoginDataHelper.processLoginReturnData(true, result == null ? null : result.returnValue, param, "");
    }

    protected void onReceiveRegister(LoginParam param, RpcResponse<LoginReturnData> rpcResponse) {
        onLoginFail(rpcResponse);
    }

    public void onLoginFail(RpcResponse response) {
        if (mViewer != null) {
            mViewer.dismissLoading();
            if (mViewer.isActive() && response != null && !TextUtils.isEmpty(response.message)) {
                Toast.makeText(mViewer.getBaseActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
        }
        Login.loginFail();
    }

    /** Keeps the server's token of the answer for the next step of the same login. */
    protected void updateLoginParam(LoginParam param, RpcResponse result) {
        if (result != null && result.returnValue instanceof LoginReturnData) {
            param.token = ((LoginReturnData) result.returnValue).token;
        }
    }
}
