// Stand-in for the web container SDK's UC core switches: keeps the two values the app sets.
package android.taobao.windvane.extra.uc;

public class h {

    private static volatile int first;
    private static volatile int second;

    public static void a(int value) {
        first = value;
    }

    public static void b(int value) {
        second = value;
    }
}
