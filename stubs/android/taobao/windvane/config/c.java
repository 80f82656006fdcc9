// Stand-in for the web container SDK's app identity (app id and secret) passed in the init parameters.
package android.taobao.windvane.config;

public class c {
    public String a;
    public String b;
}
