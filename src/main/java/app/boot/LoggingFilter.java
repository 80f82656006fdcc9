/*
 * Builds a one-line summary such as "api/1.0 code=200 (cache)", logging at error level when
 * errorCode is set and at info level otherwise; it always continues.
 */
package app.boot;

/**
 * Response step: logs the outcome of the call.
 */
public class LoggingFilter implements ResponseFilter {
    private static final String TAG = "mtop";

    @Override
    public String doAfter(MtopContext context) {
        // -1 marks a call with no response.
        int code = context.response == null ? -1 : context.response.code;
        String msg = context.apiName + "/" + context.version + " code=" + code
                + (context.fromCache ? " (cache)" : "");
        if (context.errorCode != null) {
            AppLog.logError(TAG, msg + " error=" + context.errorCode + " " + context.errorMessage);
        } else {
            AppLog.logInfo(TAG, msg);
        }
        return MtopChainBase.CONTINUE;
    }
}
