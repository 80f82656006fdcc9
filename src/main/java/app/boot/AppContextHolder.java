package app.boot;

import android.content.Context;

/**
 * The application context for helpers that only need a Context; null until AppContext is attached.
 */
class AppContextHolder {

    static Context getContext() {
        return AppContext.getInstance().getContext();
    }
}
