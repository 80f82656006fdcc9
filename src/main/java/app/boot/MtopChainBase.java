package app.boot;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a call's request through the request filters and its response through the response
 * filters, each in the order they were added, until one of them stops.
 */
public class MtopChainBase {
    public static final String CONTINUE = "CONTINUE";
    public static final String STOP = "STOP";

    private final List<RequestFilter> requestFilters = new ArrayList<RequestFilter>();
    private final List<ResponseFilter> responseFilters = new ArrayList<ResponseFilter>();

    public void addFilter(RequestFilter filter) {
        requestFilters.add(filter);
    }

    public void addFilter(ResponseFilter filter) {
        responseFilters.add(filter);
    }

    /**
     * Returns true when every request filter passed the request on.
     */
    public boolean doRequest(MtopContext context) {
        for (RequestFilter filter : requestFilters) {
            if (STOP.equals(filter.doBefore(context))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when every response filter passed the response on.
     */
    public boolean doResponse(MtopContext context) {
        for (ResponseFilter filter : responseFilters) {
            if (STOP.equals(filter.doAfter(context))) {
                return false;
            }
        }
        return true;
    }
}
