// Stand-in for the sign-in SDK's login request: what the user typed and where the login came from.
package com.ali.user.mobile.model;

import java.io.Serializable;
import java.util.Map;

public class LoginParam implements Serializable {

    public String loginAccount;
    public String loginPassword;
    public String smsCode;
    public String token;
    public String tokenType;
    public String countryCode;
    public String phoneCode;
    public String source;
    public String deviceTokenKey;
    public String traceId;
    public String loginSourceType;
    public String loginSourcePage;
    public long havanaId;
    public Map<String, String> externParams;
}
