package app.boot;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.network.domain.Response;

/**
 * Response step: keeps the last successful GET response of each API, version and data, and answers
 * with it when a later call of the same gets no response or a server error.
 */
public class CacheFilter implements ResponseFilter {
    private final Map<String, Response> cache = new HashMap<String, Response>();

    @Override
    public synchronized String doAfter(MtopContext context) {
        if (context.response == null || context.networkRequest == null
                || !"GET".equalsIgnoreCase(context.networkRequest.b)) {
            return MtopChainBase.CONTINUE;
        }
        String key = context.apiName + "|" + context.version + "|"
                + (context.protocolParams == null ? "" : context.protocolParams.get("data"));
        int code = context.response.code;
        if (code / 100 == 2 && context.errorCode == null) {
            cache.put(key, context.response);
        } else if ((code <= 0 || code >= 500) && cache.containsKey(key)) {
            context.response = cache.get(key);
            context.fromCache = true;
            context.errorCode = null;
            context.errorMessage = null;
            MtopFilter.parseBody(context);
        }
        return MtopChainBase.CONTINUE;
    }
}
