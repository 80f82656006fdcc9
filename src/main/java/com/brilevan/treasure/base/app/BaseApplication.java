/*
 * Empty Application base that DtApplication extends; it adds no behavior.
 */
package com.brilevan.treasure.base.app;

import android.app.Application;

public abstract class BaseApplication extends Application {
}
