/*
 * Drives one-key phone-number login on top of BaseLoginPresenter. A login whose token has type
 * NUMBER goes to the repository's simLogin call, and any other login uses the parent's flow. A
 * response that needs registration becomes either a mobile-verification request or a
 * Login2RegParam handed to the view, which must be a OneKeyLoginView for those casts.
 */
package com.ali.user.mobile.login.presenter;

import android.text.TextUtils;

import com.ali.user.mobile.base.helper.LoginDataHelper;
import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.LoginDataRepository;
import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.login.ui.OneKeyLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;

import java.util.Properties;

public class OneKeyLoginPresenter extends BaseLoginPresenter {

    protected final static String TAG = "login." + OneKeyLoginPresenter.class.getSimpleName();

    public OneKeyLoginPresenter(BaseLoginView viewer, LoginParam loginParam) {
        super(viewer, loginParam);
    }

    @Override
    protected void login(LoginParam loginParam, RpcRequestCallback callback) {
        // Only a non-empty token tagged NUMBER takes simLogin; a null or other type uses the
        // parent's login.
        if (TextUtils.isEmpty(loginParam.token) || !"NUMBER".equals(loginParam.tokenType)) {
            super.login(loginParam, callback);
        } else {
            LoginDataRepository.getInstance().simLogin(loginParam, callback);
        }
    }

    @Override
    public void onLoginSuccess(LoginParam param, RpcResponse<LoginReturnData> result){
        // A null response, or one with a null returnValue, does nothing, so no view callback runs.
        if(result == null){
            return;
        }
        LoginReturnData returnData = result.returnValue;
        if (returnData != null) {
            LoginDataHelper.processLoginReturnData(true, returnData, param, "");
        }
    }

    @Override
    protected void onReceiveRegister(LoginParam param, RpcResponse<LoginReturnData> rpcResponse) {
        if (mViewer != null) {
            LoginReturnData returnCootek = rpcResponse.returnValue;
            String title = rpcResponse.message;
            // With the token cleared, a later login on this param takes the parent path, since
            // simLogin needs a non-empty token.
            param.token = null;
            // Code 14044 sends a tracking event and asks the view to verify the returned mobile
            // instead of registering.
            if (rpcResponse.code == 14044 ) {
                Properties properties = new Properties();
                properties.setProperty("monitor", "T");
                UserTrackAdapter.sendUT("Page_Account_Extend", "single_login_failure", "722", "simLogin", properties);
                ((OneKeyLoginView) mViewer).onNeedVerifyMobileForReg(title, returnCootek.mobile);
            } else {
                boolean showAgreement = true;
                String subTitle = "";
                if(returnCootek.extMap != null) {
                    // The agreement shows unless either key maps to "false"; with no extMap it
                    // stays true and the response message is the title.
                    showAgreement = "false".equals(returnCootek.extMap.get("showTaobaoAgreement")) ||
                            "false".equals(returnCootek.extMap.get("showAgreement")) ? false : true;
                    title = TextUtils.isEmpty(returnCootek.extMap.get("regHintTitle")) ? title : returnCootek.extMap.get("regHintTitle");
                    subTitle = TextUtils.isEmpty(returnCootek.extMap.get("regHintSubTitle")) ? "" : returnCootek.extMap.get("regHintSubTitle");
                }
                Login2RegParam regParam = new Login2RegParam();
                regParam.needAlert = showAgreement;
                regParam.token = returnCootek.token;
                regParam.title = title;
                regParam.subTitle = subTitle;
                ((OneKeyLoginView) mViewer).onNeedReg(regParam);
            }
        }
    }

    @Override
    protected void updateLoginParam(LoginParam param, RpcResponse result) {
        // A NUMBER token is saved before the parent update and restored if non-empty, so the
        // parent cannot drop it.
        String token = "";
        if ("NUMBER".equals(param.tokenType)) {
            token = param.token;
        }
        super.updateLoginParam(param, result);
        if (!TextUtils.isEmpty(token)) {
            param.token = token;
        }
    }
}
