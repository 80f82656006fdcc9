// Stand-in for the web container's URL rules used by the scanner's third-party check: a web page
// (a) and an app link of another scheme (b).
package android.taobao.windvane.config;

import android.net.Uri;

public class m {

    public static boolean a(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    public static boolean b(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !a(url);
    }
}
