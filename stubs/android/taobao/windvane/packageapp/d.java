// Stand-in for the web container SDK's offline package manager: remembers that it was set up.
package android.taobao.windvane.packageapp;

import android.app.Application;

public class d {

    private static final d INSTANCE = new d();

    private volatile Application application;
    private volatile boolean enabled;

    public static d getInstance() {
        return INSTANCE;
    }

    public void init(Application app, boolean enable) {
        application = app;
        enabled = enable && g.getConfig() != null;
    }
}
