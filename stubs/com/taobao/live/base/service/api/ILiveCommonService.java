// Stand-in for the live base library's common service: the live room the user is in, if any.
package com.taobao.live.base.service.api;

public interface ILiveCommonService {
    String getActiveLiveAccount();

    String getActiveLiveId();
}
