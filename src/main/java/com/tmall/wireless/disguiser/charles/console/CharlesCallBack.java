package com.tmall.wireless.disguiser.charles.console;

import com.tmall.wireless.disguiser.charles.model.NetParameter;

/**
 * 接口列表界面 消息回调
 */
public interface CharlesCallBack {

    /**
     * 显示接口详情界面
     */
    void onShowDetailListener(NetParameter bean);

    /**
     * 显示接口日志界面
     */
    void onShowConsoleListener();

}
