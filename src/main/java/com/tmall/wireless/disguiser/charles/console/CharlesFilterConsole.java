/*
 * Shows a floating overlay with a single text field for entering a filter string. setContext must
 * be called before show(), which inflates the layout and adds it to the WindowManager. When an
 * editor action arrives with a null event or the Enter key, the typed text goes to
 * FilterCallback.onFilterCallback. The window is then dismissed whether or not text was sent. A
 * back-key press also dismisses it, and dismiss() removes the view and clears the references so
 * the next show() builds a new window.
 */
package com.tmall.wireless.disguiser.charles.console;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tmall.wireless.disguiser.R;
import com.tmall.wireless.disguiser.charles.model.NetApi;
import com.tmall.wireless.disguiser.charles.model.NetParameter;

public class CharlesFilterConsole implements IEventConsole {
    private WindowManager windowManager = null;
    private View consoleContainer = null;
    private boolean isShow = false;
    private Context mContext = null;

    /**
     * Receives the entered text; if it is null, the text is dropped.
     */
    private FilterCallback callback;

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void show() {
        if (isShow) return;

        this.windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not touch-modal, so touches outside go to the windows behind, while the window stays
        // focusable so the EditText can receive keyboard input.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        consoleContainer = LayoutInflater.from(mContext).inflate(R.layout.charles_filter_console, null);
        windowManager.addView(consoleContainer, layoutParams);
        // Set right after the view is attached, so a repeated show() returns early even before the
        // listeners are wired.
        isShow = true;
        final EditText edtFilter = consoleContainer.findViewById(R.id.edt_filter);
        edtFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The filter is sent for an Enter key event or a keyboard action (null event).
                // Any other key event still dismisses without sending.
                if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String filter = edtFilter.getText().toString();
                    if (callback != null) {
                        callback.onFilterCallback(filter);
                    }
                }
                // Dismisses after every editor action, including those that sent no filter.
                dismiss();
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        edtFilter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN limits this to one dismissal per press; the matching key-up
                // is ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 拦截返回键事件
                    dismiss();
                }
                // Not consumed, so the back key still reaches later handlers.
                return false;
            }
        });
    }

    @Override
    public void dismiss() {
        // Uses the same removal rules as the detail console: on KitKat and later only an attached
        // view is removed, and the references are cleared only after a removal.
        if (windowManager != null && consoleContainer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (consoleContainer.isAttachedToWindow()) {
                    windowManager.removeViewImmediate(consoleContainer);
                    windowManager = null;
                    consoleContainer = null;
                }
            } else {
                windowManager.removeViewImmediate(consoleContainer);
                windowManager = null;
                consoleContainer = null;
            }
        }
        isShow = false;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Implemented by the owner to apply the filter text.
     */
    public interface FilterCallback {
        void onFilterCallback(String filter);
    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setValue(NetApi netApi, NetParameter parameter, int consoleType) {

    }
}
