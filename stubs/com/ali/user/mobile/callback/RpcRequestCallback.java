// Stand-in for the sign-in SDK's RPC callback.
package com.ali.user.mobile.callback;

import com.ali.user.mobile.rpc.RpcResponse;

public interface RpcRequestCallback {

    void onSuccess(RpcResponse response);

    void onError(RpcResponse response);
}
