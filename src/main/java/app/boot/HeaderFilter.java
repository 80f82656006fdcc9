package app.boot;

/**
 * Request step: adds the app key and instance id headers. Response step: takes the server's
 * processing time from the "x-server-rt" header into the stats.
 */
public class HeaderFilter implements RequestFilter, ResponseFilter {

    @Override
    public String doBefore(MtopContext context) {
        if (context.config.appKey != null) {
            context.headers.put("x-appkey", context.config.appKey);
        }
        BaseMtopEnvConfig envConfig = context.envConfig();
        String instanceId = envConfig != null ? envConfig.getInstanceId() : context.config.instanceId;
        if (instanceId != null) {
            context.headers.put("x-instance-id", instanceId);
        }
        return MtopChainBase.CONTINUE;
    }

    @Override
    public String doAfter(MtopContext context) {
        if (context.response != null) {
            context.statsOrNew().serverRT = NumUtils.parseLongOr(context.response.header("x-server-rt"), 0L);
        }
        return MtopChainBase.CONTINUE;
    }
}
