// Stand-in for the web container SDK's init parameters (field names as the app sets them).
package android.taobao.windvane.config;

public class e {
    /** user-agent suffix */
    public String a;
    /** device id */
    public String b;
    /** subscriber id */
    public String c;
    /** app key */
    public String e;
    /** app name */
    public String g;
    /** app version */
    public String h;
    /** signing keys */
    public String[] i;
    /** app identity */
    public c j;
}
