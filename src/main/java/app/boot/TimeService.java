package app.boot;

import com.brilevan.treasure.base.service.CommonService;

/**
 * 系统时间服务
 *
 */

public interface TimeService extends CommonService {

    /**
     * 获取当前时间。
     *
     * @return 当前时间
     */
    long currentTime();
}
