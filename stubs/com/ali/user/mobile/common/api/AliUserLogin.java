// Stand-in for the sign-in SDK's UI entry: holds the app's appearance extensions.
package com.ali.user.mobile.common.api;

public class AliUserLogin {

    public static LoginApprearanceExtensions mAppreanceExtentions;
}
