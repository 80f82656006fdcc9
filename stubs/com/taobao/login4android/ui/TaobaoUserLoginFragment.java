// Stand-in for the sign-in SDK's password login page with the Alipay entry.
package com.taobao.login4android.ui;

import com.ali.user.mobile.login.ui.AliUserLoginFragment;

public abstract class TaobaoUserLoginFragment extends AliUserLoginFragment {
}
