package app.boot;

/**
 * Response step: fails the call as timed out on a 408 or 504 answer, or when the answer came later
 * than the request's connect and read timeouts together. A cached answer is not checked.
 */
public class TimeoutFilter implements ResponseFilter {

    @Override
    public String doAfter(MtopContext context) {
        if (context.response == null || context.networkRequest == null || context.fromCache) {
            return MtopChainBase.CONTINUE;
        }
        int code = context.response.code;
        long limit = (long) context.networkRequest.f + context.networkRequest.g;
        boolean late = context.startTime > 0 && System.currentTimeMillis() - context.startTime > limit;
        if (code == 408 || code == 504 || late) {
            context.fail("NETWORK_TIMEOUT", "no answer within " + limit + " ms");
        }
        return MtopChainBase.CONTINUE;
    }
}
