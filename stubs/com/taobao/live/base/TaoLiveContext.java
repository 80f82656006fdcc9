// Stand-in for the live base library's context: hands out the app context (app.boot.AppContext)
// and the live services, of which this app has only the default ILiveCommonService (no live room).
package com.taobao.live.base;

import android.app.Application;

import com.taobao.live.base.service.api.ILiveCommonService;

import app.boot.AppContext;

public class TaoLiveContext {

    private static final TaoLiveContext INSTANCE = new TaoLiveContext();

    private final ILiveCommonService liveCommonService = new ILiveCommonService() {
        @Override
        public String getActiveLiveAccount() {
            return null;
        }

        @Override
        public String getActiveLiveId() {
            return null;
        }
    };

    public static TaoLiveContext getInstance() {
        return INSTANCE;
    }

    public Application getApplicationContext() {
        return AppContext.getInstance().getApplication();
    }

    public String getPackageName() {
        return getApplicationContext().getPackageName();
    }

    @SuppressWarnings("unchecked")
    public <T> T findServiceByInterface(Class<T> clazz) {
        if (clazz == ILiveCommonService.class) {
            return (T) liveCommonService;
        }
        return null;
    }
}
