// Stand-in for the channel layer's answer to a request: status code (-1 when no answer came),
// headers, body bytes, statistics and the error that ended the request, if any.
package anetwork.channel;

import java.util.List;
import java.util.Map;

import anetwork.channel.statist.StatisticData;

public interface Response {

    int getStatusCode();

    Map<String, List<String>> getHeaderFields();

    byte[] getBodyBytes();

    StatisticData getStatisticData();

    Throwable getError();
}
