package app.boot;

import java.util.concurrent.atomic.AtomicInteger;

import mtopsdk.mtop.protocol.converter.impl.InnerNetworkConverter;
import mtopsdk.network.domain.Request;

/**
 * Request step: turns the URL, method, headers and wire parameters into the network request,
 * numbered and carrying the app key, auth code and the call's retry count.
 */
public class NetworkConverterFilter implements RequestFilter {
    private static final AtomicInteger SEQ = new AtomicInteger();
    private final InnerNetworkConverter converter;

    public NetworkConverterFilter(InnerNetworkConverter converter) {
        this.converter = converter;
    }

    @Override
    public String doBefore(MtopContext context) {
        Request request = converter.convert(context.baseUrl, context.method, context.headers, context.protocolParams);
        request.e = "MTOP" + SEQ.incrementAndGet();
        request.h = context.retryTimes;
        request.k = context.config.appKey;
        request.m = context.authCode;
        context.networkRequest = request;
        return MtopChainBase.CONTINUE;
    }
}
