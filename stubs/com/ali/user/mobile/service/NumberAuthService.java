// Stand-in for the carrier number-auth service: the SIM's number (masked), the carrier protocol,
// and a token for one-key login.
package com.ali.user.mobile.service;

import java.util.Map;

public interface NumberAuthService {

    Map<String, String> getAuthInfoMap();

    String getLoginToken();
}
