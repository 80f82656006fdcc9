package app.boot;

/**
 * Request step: takes the auth code from the env config (or the plain config) for the network
 * request. Response step: a 401 or 403 answer fails the call as unauthorized.
 */
public class AuthFilter implements RequestFilter, ResponseFilter {

    @Override
    public String doBefore(MtopContext context) {
        BaseMtopEnvConfig envConfig = context.envConfig();
        context.authCode = envConfig != null ? envConfig.getAuthCode() : context.config.authCode;
        return MtopChainBase.CONTINUE;
    }

    @Override
    public String doAfter(MtopContext context) {
        if (context.response != null && (context.response.code == 401 || context.response.code == 403)) {
            context.fail("AUTH_FAILED", "http " + context.response.code);
        }
        return MtopChainBase.CONTINUE;
    }
}
