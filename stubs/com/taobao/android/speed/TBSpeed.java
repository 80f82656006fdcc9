// Stand-in for the speed-edition switch SDK: tells whether a business runs in the speed edition.
// This app ships no speed edition, so no business is in it.
package com.taobao.android.speed;

import android.content.Context;

public class TBSpeed {

    public static boolean isSpeedEdition(Context context, String bizName) {
        return false;
    }
}
