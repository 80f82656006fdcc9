/*
 * Switches between the list console (CharlesConsole) and the detail console, showing one at a
 * time. Both sub-consoles share one callback: onShowDetailListener hides the current console,
 * selects the detail type, hands over the record and shows it, and onShowConsoleListener does the
 * reverse and clears the detail record. isShow mirrors the last show or hide done through
 * controlConsole. current_console_type survives dismiss(), so show() reopens whichever console was
 * last active.
 */
package com.tmall.wireless.disguiser.charles.console;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.tmall.wireless.disguiser.charles.model.NetApi;
import com.tmall.wireless.disguiser.charles.model.NetParameter;
import com.tmall.wireless.disguiser.charles.utils.ShakeDetectManager;

public class EventConsole implements IEventConsole {

    private static final String TAG = EventConsole.class.getName();
    CharlesConsole charlesConsole = new CharlesConsole();
    CharlesDetailConsole detailConsole = new CharlesDetailConsole();

    private boolean isShow = false;
    private Context mContext = null;

    /**
     * Kept across dismiss(), so show() reopens the last active console.
     */
    private int current_console_type = TYPE_CHARLES;
    private final static int TYPE_CHARLES = 1; //charles列表界面
    private final static int TYPE_CHARLES_DETAIL = 2; //charles详情界面

    private ShakeDetectManager detectManager = null;

    /**
     * Both sub-consoles get their context here, which they need before their own show().
     */
    public EventConsole(Context context) {
        this.mContext = context;
        charlesConsole.setContext(mContext);
        detailConsole.setContext(mContext);
        charlesConsole.setCallback(charlesCallBack);
        detailConsole.setCallback(charlesCallBack);
    }

    @Override
    public void show() {
        // Skips the call when a console is already up.
        if (isShow) return;
        this.controlConsole(current_console_type, true);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void dismiss() {
        if (charlesConsole != null) {
            controlConsole(current_console_type, false);
        }
    }

    @Override
    public boolean isShowing() {
        return this.isShow;
    }

    @Override
    public void setValue(NetApi netApi, NetParameter netParameter, int consoleType) {
        // Values go only to the list console; the detail console gets its record through
        // onShowDetailListener.
        if (charlesConsole != null) {
            charlesConsole.setValue(netApi, netParameter, consoleType);
        }
    }

    /**
     * Field initializers run before the constructor body, so this instance already exists when the
     * constructor passes it to both consoles.
     */
    CharlesCallBack charlesCallBack = new CharlesCallBack() {
        @Override
        public void onShowDetailListener(NetParameter netParameter) {
            // The current console is dismissed before the type changes, because controlConsole
            // acts on the type it is given.
            controlConsole(current_console_type, false);
            current_console_type = TYPE_CHARLES_DETAIL;
            detailConsole.setNetParameter(netParameter);
            controlConsole(current_console_type, true);
        }

        @Override
        public void onShowConsoleListener() {
            controlConsole(current_console_type, false);
            current_console_type = TYPE_CHARLES;
            // A null record makes the detail handler build nothing.
            detailConsole.setNetParameter(null);
            controlConsole(current_console_type, true);
        }
    };

    /**
     * Any other type value does nothing and leaves isShow unchanged.
     */
    private void controlConsole(int type, boolean visible) {
        switch (type) {
            case TYPE_CHARLES:
                if (visible) {
                    charlesConsole.show();
                    isShow = true;
                } else {
                    charlesConsole.dismiss();
                    isShow = false;
                }
                break;
            case TYPE_CHARLES_DETAIL:
                if (visible) {
                    detailConsole.show();
                    isShow = true;
                } else {
                    detailConsole.dismiss();
                    isShow = false;
                }
                break;
        }
    }
}
