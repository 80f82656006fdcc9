// Stand-in for the sign-in SDK's back listener of a login page.
package com.ali.user.mobile.base.ui;

import android.content.Intent;

public interface onBackPressedListener {

    void onBackPress();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
