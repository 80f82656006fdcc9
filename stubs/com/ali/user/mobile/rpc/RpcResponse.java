// Stand-in for the sign-in SDK's RPC answer.
package com.ali.user.mobile.rpc;

public class RpcResponse<T> {

    public int code;
    public String message;
    public String actionType;
    public T returnValue;
}
