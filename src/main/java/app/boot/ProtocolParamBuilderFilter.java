package app.boot;

import mtopsdk.mtop.protocol.builder.impl.InnerProtocolParamBuilderImpl;

/**
 * Request step: builds the wire parameters of the call (api, version, data, app key, time).
 */
public class ProtocolParamBuilderFilter implements RequestFilter {
    private final InnerProtocolParamBuilderImpl builder;

    public ProtocolParamBuilderFilter(InnerProtocolParamBuilderImpl builder) {
        this.builder = builder;
    }

    @Override
    public String doBefore(MtopContext context) {
        if (context.startTime == 0) {
            context.startTime = System.currentTimeMillis();
        }
        context.protocolParams = builder.buildParams(context.config, context.apiName, context.version,
                context.data, context.startTime / 1000);
        return MtopChainBase.CONTINUE;
    }
}
