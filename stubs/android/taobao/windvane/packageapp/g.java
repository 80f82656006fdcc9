// Stand-in for the web container SDK's offline package config registry.
package android.taobao.windvane.packageapp;

public class g {

    private static volatile b config;

    public static void registerWvPackageAppConfig(b packageAppConfig) {
        config = packageAppConfig;
    }

    public static b getConfig() {
        return config;
    }
}
