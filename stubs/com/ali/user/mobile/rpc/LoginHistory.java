// Stand-in for the sign-in SDK's list of remembered accounts; index is the last one used.
package com.ali.user.mobile.rpc;

import java.util.ArrayList;
import java.util.List;

public class LoginHistory {

    public List<HistoryAccount> accountHistory = new ArrayList<HistoryAccount>();
    public int index = -1;
}
