package app.boot;

import mtopsdk.mtop.domain.EnvModeEnum;

/**
 * Request step: marks the network request with its environment code (0 online, 1 pre, 2 test).
 * The response needs no environment work; the step passes it on.
 */
public class EnvFilter implements RequestFilter, ResponseFilter {

    @Override
    public String doBefore(MtopContext context) {
        BaseMtopEnvConfig envConfig = context.envConfig();
        if (envConfig != null) {
            context.networkRequest.n = envConfig.getEnvModeCode();
        } else {
            EnvModeEnum env = context.config.envMode == null ? EnvModeEnum.ONLINE : context.config.envMode;
            // TEST_SANDBOX (3) is a test environment, as in BaseMtopEnvConfig.
            context.networkRequest.n = Math.min(env.getEnvMode(), 2);
        }
        return MtopChainBase.CONTINUE;
    }

    @Override
    public String doAfter(MtopContext context) {
        return MtopChainBase.CONTINUE;
    }
}
