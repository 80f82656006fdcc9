// Stand-in for the channel layer's request: URL, method, headers, body and the options a sender
// (HttpURLConnection) needs, plus free extra properties.
package anetwork.channel;

import java.util.List;

public interface Request {

    String getUrlString();

    void setMethod(String method);

    String getMethod();

    void setHeaders(List<Header> headers);

    void addHeader(String name, String value);

    List<Header> getHeaders();

    void setBodyEntry(BodyEntry body);

    BodyEntry getBodyEntry();

    void setSeqNo(String seqNo);

    String getSeqNo();

    void setRetryTime(int retryTime);

    int getRetryTime();

    void setConnectTimeout(int timeoutMs);

    int getConnectTimeout();

    void setReadTimeout(int timeoutMs);

    int getReadTimeout();

    void setBizId(String bizId);

    String getBizId();

    void setExtProperty(String key, String value);

    String getExtProperty(String key);
}
