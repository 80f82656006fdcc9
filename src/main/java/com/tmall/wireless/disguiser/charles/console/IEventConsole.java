/*
 * The shared contract for the overlay consoles: show and dismiss the window, report visibility,
 * and receive a captured network record.
 */
package com.tmall.wireless.disguiser.charles.console;

import com.tmall.wireless.disguiser.charles.model.NetApi;
import com.tmall.wireless.disguiser.charles.model.NetParameter;

public interface IEventConsole {
    public void show();
    public void dismiss();
    public boolean isShowing();
    public void setValue(NetApi netApi, NetParameter parameter, int consoleType);
}
