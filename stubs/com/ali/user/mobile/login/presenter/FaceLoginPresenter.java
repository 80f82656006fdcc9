// Stand-in for the sign-in SDK's face login presenter: the face check stand-in decides, and only
// a passed check logs the remembered account in.
package com.ali.user.mobile.login.presenter;

import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.login.LoginDataRepository;
import com.ali.user.mobile.login.ui.FaceLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.security.SecurityGuardManagerWraper;
import com.ali.user.mobile.service.FaceService;
import com.ali.user.mobile.service.ServiceFactory;

public class FaceLoginPresenter {

    private final FaceLoginView mViewer;
    private LoginParam mLoginParam;

    public FaceLoginPresenter(FaceLoginView viewer, LoginParam loginParam) {
        mViewer = viewer;
        mLoginParam = loginParam;
    }

    public void fetchScanToken(final LoginParam param) {
        mLoginParam = param;
        FaceService faceService = ServiceFactory.getService(FaceService.class);
        HistoryAccount account = SecurityGuardManagerWraper.findHistoryAccount(param.havanaId);
        if (faceService == null || account == null || !faceService.verify(param.havanaId)) {
            RpcResponse response = new RpcResponse();
            response.code = LoginDataRepository.CODE_FAIL;
            response.message = "face check did not pass";
            mViewer.onError(response);
            return;
        }
        LoginDataRepository.getInstance().tokenLogin(account.userInputName, param.deviceTokenKey, null, new RpcRequestCallback() {
            @Override
            public void onSuccess(RpcResponse response) {
                mViewer.onSuccess(param, response);
            }

            @Override
            public void onError(RpcResponse response) {
                mViewer.onError(response);
            }
        });
    }

    public void activeFaceLogin(LoginParam param) {
        fetchScanToken(param);
    }
}
