// Stand-in for the sign-in SDK's launch recommendation request: there is no server to rank the
// login ways, so no answer comes back and the login page follows the intent and history.
package com.ali.user.mobile.login.presenter;

import com.ali.user.mobile.login.model.AppLaunchInfoResponseData;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.HistoryAccount;

public class RecommendLoginPresenter {

    public static AppLaunchInfoResponseData fireAppLaunchRequest(LoginParam param, HistoryAccount account) {
        return null;
    }
}
