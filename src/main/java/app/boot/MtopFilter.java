/*
 * Request step and response step touch separate state: data is filled before
 * ProtocolParamBuilderFilter reads it, and responseJson is set only for 2xx responses. A body that
 * fails to parse marks the call failed, but doAfter still returns CONTINUE, so later response
 * filters run with errorCode set.
 */
package app.boot;

import com.alibaba.fastjson.JSON;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Request step: merges the parameters of the call's ParamSource into its business data. Response
 * step: reads a successful (2xx) response body as a JSON object.
 */
public class MtopFilter implements RequestFilter, ResponseFilter {

    @Override
    public String doBefore(MtopContext context) {
        if (context.paramSource != null) {
            Map<String, Object> params = context.paramSource.getParams();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    // Entries with a null key or value are dropped, and a param with the same key
                    // as existing data overwrites it.
                    if (e.getKey() != null && e.getValue() != null) {
                        context.data.put(e.getKey(), String.valueOf(e.getValue()));
                    }
                }
            }
        }
        return MtopChainBase.CONTINUE;
    }

    @Override
    public String doAfter(MtopContext context) {
        // Integer division picks the status class: 204/100 is 2, while 304 gives 3 and is not
        // parsed.
        if (context.response != null && context.response.code / 100 == 2) {
            parseBody(context);
        }
        return MtopChainBase.CONTINUE;
    }

    static void parseBody(MtopContext context) {
        byte[] body = context.response.body;
        // An empty body leaves responseJson null without marking the call failed.
        if (body == null || body.length == 0) {
            context.responseJson = null;
            return;
        }
        try {
            context.responseJson = JSON.parseObject(new String(body, Charset.forName("UTF-8")));
        } catch (RuntimeException e) {
            context.responseJson = null;
            context.fail("RESPONSE_PARSE_ERROR", e.getMessage());
        }
    }
}
