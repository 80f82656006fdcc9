/*
 * Calls OneKeyLoginPresenter.onReceiveRegister directly with built responses and records what the
 * stub view is asked to do as strings in a list. Code 14044 leads to a prompt to verify the
 * mobile, while code 1 leads to a register request whose fields come from the response and its
 * extMap.
 */
package com.ali.user.mobile.login.presenter;

import static org.junit.Assert.assertEquals;

import com.ali.user.mobile.base.ui.BaseActivity;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.login.ui.OneKeyLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OneKeyLoginPresenterTest {

    private final List<String> calls = new ArrayList<>();

    private final OneKeyLoginView view = new OneKeyLoginView() {
        @Override
        public void onNeedVerifyMobileForReg(String title, String mobile) {
            calls.add("verify " + title + " " + mobile);
        }

        @Override
        public void onNeedReg(Login2RegParam regParam) {
            calls.add("reg " + regParam.needAlert + " " + regParam.title + " " + regParam.subTitle + " " + regParam.token);
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public void dismissLoading() {
        }

        @Override
        public BaseActivity getBaseActivity() {
            return null;
        }
    };

    /**
     * Every answer has the message msg, a mobile and the token reg-token; only the code and the
     * extMap vary.
     */
    private static RpcResponse<LoginReturnData> answer(int code, HashMap<String, String> extMap) {
        RpcResponse<LoginReturnData> response = new RpcResponse<>();
        response.code = code;
        response.message = "msg";
        response.returnValue = new LoginReturnData();
        response.returnValue.mobile = "13900005555";
        response.returnValue.token = "reg-token";
        response.returnValue.extMap = extMap;
        return response;
    }

    @Test
    public void code14044AsksToVerifyTheMobile() {
        LoginParam param = new LoginParam();
        param.token = "t";
        new OneKeyLoginPresenter(view, param).onReceiveRegister(param, answer(14044, null));
        assertEquals("[verify msg 13900005555]", calls.toString());
        // Besides prompting, the verify path sets the token of the login param passed in to null.
        assertEquals(null, param.token);
    }

    @Test
    public void otherRegisterCodesBuildTheRegisterParamFromExtMap() {
        OneKeyLoginPresenter presenter = new OneKeyLoginPresenter(view, new LoginParam());
        // With no extMap the request has the alert on, the message msg as its title and an empty
        // subtitle. With showAgreement false and the hint entries present, the extMap values are
        // used, giving false, T and S.
        presenter.onReceiveRegister(new LoginParam(), answer(1, null));
        HashMap<String, String> ext = new HashMap<>();
        ext.put("showAgreement", "false");
        ext.put("regHintTitle", "T");
        ext.put("regHintSubTitle", "S");
        presenter.onReceiveRegister(new LoginParam(), answer(1, ext));
        assertEquals("[reg true msg  reg-token, reg false T S reg-token]", calls.toString());
    }
}
