// Stand-in for the sign-in SDK's tracking scene: the page a login started from.
package com.ali.user.mobile.log;

public class LongLifeCycleUserTrack {

    private static volatile String scene;

    public static void setScene(String value) {
        scene = value;
    }

}
