// Stand-in for the web container SDK's file helper: keeps the file provider authority used to share
// files with pages.
package android.taobao.windvane.file;

public class c {

    private static volatile String authority;

    public static void a(String fileProviderAuthority) {
        authority = fileProviderAuthority;
    }
}
