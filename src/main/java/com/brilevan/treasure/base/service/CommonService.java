package com.brilevan.treasure.base.service;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * 服务实现类的统一接口，实现类需要提供一个默认的public构造函数
 */
@Keep
public interface CommonService {

    /**
     * ServiceManagerImpl calls this right after reflective construction or registration, passing
     * the Application.
     */
    void onCreate(Context context);

}
