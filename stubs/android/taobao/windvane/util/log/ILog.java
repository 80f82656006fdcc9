// Stand-in for the web container SDK's log sink interface: a=debug, b=error, c=info, d=verbose,
// e=warn; a(int) says whether a priority (android.util.Log constants) is to be logged.
package android.taobao.windvane.util.log;

public interface ILog {

    void a(String tag, String message);

    void a(String tag, String message, Throwable error);

    void b(String tag, String message);

    void b(String tag, String message, Throwable error);

    void c(String tag, String message);

    void c(String tag, String message, Throwable error);

    void d(String tag, String message);

    void d(String tag, String message, Throwable error);

    void e(String tag, String message);

    void e(String tag, String message, Throwable error);

    boolean a(int logLevel);
}
