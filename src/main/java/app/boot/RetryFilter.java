package app.boot;

/**
 * Response step: when the call's RetryPolicy (by default: any 5xx) says the status is worth a retry
 * and retries are left, counts one and stops the phase with {@link MtopContext#retry} set, so the
 * sender sends the request again.
 */
public class RetryFilter implements ResponseFilter {
    private static final RetryPolicy SERVER_ERRORS = new RetryPolicy() {
        @Override
        public boolean shouldRetry(int statusCode) {
            return statusCode >= 500;
        }
    };

    @Override
    public String doAfter(MtopContext context) {
        context.retry = false;
        if (context.response == null || context.networkRequest == null) {
            return MtopChainBase.CONTINUE;
        }
        RetryPolicy policy = context.retryPolicy != null ? context.retryPolicy : SERVER_ERRORS;
        if (policy.shouldRetry(context.response.code) && context.retryCount < context.networkRequest.h) {
            context.retryCount++;
            context.retry = true;
            return MtopChainBase.STOP;
        }
        return MtopChainBase.CONTINUE;
    }
}
