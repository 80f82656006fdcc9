/*
 * Process-wide singleton whose only instance is built by the nested holder class when getInstance
 * first runs.
 */
package com.brilevan.treasure.common.userinfo;

public class UserInfoManager {

    public static UserInfoManager getInstance() {
        return InstanceHolder.instance;
    }

    private UserInfoManager() {

    }

    private static class InstanceHolder {
        private static UserInfoManager instance = new UserInfoManager();
    }

    public UserInfoBean getUserInfo() {

        return null;
    }
}
