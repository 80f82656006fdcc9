// Stand-in for the sign-in SDK's face login page as its presenter sees it.
package com.ali.user.mobile.login.ui;

import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.rpc.RpcResponse;

import java.util.List;

public interface FaceLoginView extends BaseLoginView {

    void onSuccess(LoginParam loginParam, RpcResponse rpcResponse);

    void onError(RpcResponse rpcResponse);

    void onGetRegion(List<RegionInfo> regionInfoList);

    void onNeedVerification(String loginId, int type);
}
