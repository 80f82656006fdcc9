package app.boot;

import mtopsdk.network.domain.NetworkStats;

/**
 * Response step: fails a call whose answer is not 2xx (HTTP_ERROR) unless an earlier step already
 * did, and completes the call's stats: result code, success, processing time, received size and
 * retries.
 */
public class StatisticsFilter implements ResponseFilter {

    @Override
    public String doAfter(MtopContext context) {
        NetworkStats stats = context.statsOrNew();
        int code = context.response == null ? -1 : context.response.code;
        if (context.errorCode == null && code / 100 != 2) {
            context.fail("HTTP_ERROR", "http " + code);
        }
        stats.resultCode = code;
        stats.isRequestSuccess = context.errorCode == null;
        if (context.startTime > 0) {
            stats.processTime = System.currentTimeMillis() - context.startTime;
        }
        if (context.response != null && context.response.body != null && !context.fromCache) {
            stats.recvSize = context.response.body.length;
        }
        stats.retryTimes = context.retryCount;
        return MtopChainBase.CONTINUE;
    }
}
