package com.tmall.wireless.disguiser.charles.model;

import java.io.Serializable;

/**
 * One captured request as the console lists it; the same instance keys its request and response.
 */
public class NetApi implements Serializable {
    public String url_api;
    public String url;
    public long startTime;
    public int statusCode;
    public long costTime;
    public int responseLength;

    public NetApi(String url_api, long startTime) {
        this.url_api = url_api;
        this.startTime = startTime;
    }
}
