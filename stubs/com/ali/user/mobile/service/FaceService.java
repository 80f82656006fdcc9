// Stand-in for the sign-in SDK's face check service: there is no face engine here, so a check
// always comes back unverified.
package com.ali.user.mobile.service;

public interface FaceService {

    boolean verify(long havanaId);
}
