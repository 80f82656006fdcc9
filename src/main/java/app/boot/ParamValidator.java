package app.boot;

import mtopsdk.common.util.StringUtils;

/**
 * Request step: a call needs an API name and a version.
 */
public class ParamValidator implements RequestFilter {

    @Override
    public String doBefore(MtopContext context) {
        if (StringUtils.isBlank(context.apiName) || StringUtils.isBlank(context.version)) {
            return context.fail("PARAM_INVALID", "apiName and version are required");
        }
        return MtopChainBase.CONTINUE;
    }
}
