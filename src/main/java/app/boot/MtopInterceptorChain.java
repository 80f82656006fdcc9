/*
 * Assembles the default filter chain by registering request filters first and then response
 * filters, each in the order listed. URL, header, env, auth, cookie and mtop filters are each
 * created once and registered twice. The cast on each registration picks whether that object is
 * added as a RequestFilter or as a ResponseFilter. As a result, the same instance handles a
 * request and its response.
 */
package app.boot;

import mtopsdk.mtop.protocol.builder.impl.InnerProtocolParamBuilderImpl;
import mtopsdk.mtop.protocol.converter.impl.InnerNetworkConverter;

/**
 * default {@link MtopChainBase} with the request and response filters
 */
public class MtopInterceptorChain extends MtopChainBase {


    public MtopInterceptorChain() {
        // One instance of each dual-role filter is kept in a local so that the identical object
        // can be passed to both the request and the response registrations below.
        UrlBuilderFilter urlFilter = new UrlBuilderFilter();
        HeaderFilter headerFilter = new HeaderFilter();
        EnvFilter envFilter = new EnvFilter();
        AuthFilter authFilter = new AuthFilter();
        CookieFilter cookieFilter = new CookieFilter();
        MtopFilter mtopFilter = new MtopFilter();

        /**
         * request
         */
        addFilter(new ParamValidator());
        addFilter((RequestFilter) urlFilter);
        addFilter((RequestFilter) headerFilter);
        addFilter((RequestFilter) authFilter);

        addFilter((RequestFilter) mtopFilter);
        //build protocol params
        addFilter(new ProtocolParamBuilderFilter(new InnerProtocolParamBuilderImpl()));
        addFilter(new NetworkConverterFilter(new InnerNetworkConverter()));
        // The env and cookie request filters are registered after network conversion and just
        // before SignFilter, which is the last request filter.
        addFilter((RequestFilter) envFilter);
        addFilter((RequestFilter) cookieFilter);
        addFilter(new SignFilter());

        /**
         * response
         */
        addFilter((ResponseFilter) mtopFilter);
        //retry
        addFilter(new RetryFilter());
        addFilter((ResponseFilter) authFilter);
        addFilter((ResponseFilter) cookieFilter);
        addFilter(new CacheFilter());
        addFilter(new TimeoutFilter());
        addFilter((ResponseFilter) urlFilter);
        addFilter((ResponseFilter) headerFilter);
        addFilter(new LoggingFilter());
        addFilter(new StatisticsFilter());

        // The response side of envFilter is registered last, after logging and statistics.
        addFilter((ResponseFilter) envFilter);
    }
}
