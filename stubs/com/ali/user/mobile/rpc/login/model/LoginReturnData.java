// Stand-in for the sign-in SDK's login answer: the account signed in and its token.
package com.ali.user.mobile.rpc.login.model;

import java.util.Map;

public class LoginReturnData {

    public String loginId;
    public String mobile;
    public String token;
    public Map<String, String> extMap;
}
