package app.boot;

import android.net.Uri;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.network.domain.NetworkStats;

/**
 * Request step: builds the call's base URL, {@code <host of the environment>/<api>/<version>/},
 * from the host the config names for its environment. Response step: records the host and whether
 * it was reached over TLS.
 */
public class UrlBuilderFilter implements RequestFilter, ResponseFilter {

    @Override
    public String doBefore(MtopContext context) {
        EnvModeEnum env = context.config.envMode == null ? EnvModeEnum.ONLINE : context.config.envMode;
        String host = context.config.hosts.get(env);
        if (StringUtils.isBlank(host)) {
            return context.fail("NO_HOST", "no host for env " + env);
        }
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        context.baseUrl = host + "/" + context.apiName.toLowerCase() + "/" + context.version.toLowerCase() + "/";
        return MtopChainBase.CONTINUE;
    }

    @Override
    public String doAfter(MtopContext context) {
        if (context.networkRequest != null && context.networkRequest.a != null) {
            Uri uri = Uri.parse(context.networkRequest.a);
            NetworkStats stats = context.statsOrNew();
            stats.host = uri.getHost();
            stats.isSSL = "https".equalsIgnoreCase(uri.getScheme());
        }
        return MtopChainBase.CONTINUE;
    }
}
