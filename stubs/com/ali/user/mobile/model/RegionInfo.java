// Stand-in for the sign-in SDK's phone region entry.
package com.ali.user.mobile.model;

public class RegionInfo {

    public String domain;
    public String code;
}
