// Stand-in for the channel layer's request: holds what a sender needs to make the HTTP call.
package anetwork.channel.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import anetwork.channel.BodyEntry;
import anetwork.channel.Header;
import anetwork.channel.Request;

public class RequestImpl implements Request {
    private final String url;
    private String method = "GET";
    private final List<Header> headers = new ArrayList<Header>();
    private BodyEntry bodyEntry;
    private String seqNo;
    private int retryTime;
    private int connectTimeout;
    private int readTimeout;
    private String bizId;
    private final Map<String, String> extProperties = new HashMap<String, String>();

    public RequestImpl(String url) {
        this.url = url;
    }

    @Override
    public String getUrlString() {
        return url;
    }

    @Override
    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String getMethod() {
        return method;
    }

    /** Replaces all headers; null clears them. */
    @Override
    public void setHeaders(List<Header> list) {
        headers.clear();
        if (list != null) {
            headers.addAll(list);
        }
    }

    @Override
    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    @Override
    public List<Header> getHeaders() {
        return headers;
    }

    @Override
    public void setBodyEntry(BodyEntry body) {
        this.bodyEntry = body;
    }

    @Override
    public BodyEntry getBodyEntry() {
        return bodyEntry;
    }

    @Override
    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    @Override
    public String getSeqNo() {
        return seqNo;
    }

    @Override
    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    @Override
    public int getRetryTime() {
        return retryTime;
    }

    @Override
    public void setConnectTimeout(int timeoutMs) {
        this.connectTimeout = timeoutMs;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public void setReadTimeout(int timeoutMs) {
        this.readTimeout = timeoutMs;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    @Override
    public String getBizId() {
        return bizId;
    }

    @Override
    public void setExtProperty(String key, String value) {
        extProperties.put(key, value);
    }

    @Override
    public String getExtProperty(String key) {
        return extProperties.get(key);
    }
}
