/*
 * Plain network data object carrying a user's id, account name and type, nickname, avatar URL and
 * brief.
 */
package com.brilevan.treasure.common.userinfo;

import com.brilevan.treasure.base.network.mtop.internal.INetDataObject;

public class UserInfoBean implements INetDataObject {
    public long userId;
    public String accountName;
    public String accountType;
    public String nickname;
    public String headImgUrl;
    public String brief;
}
