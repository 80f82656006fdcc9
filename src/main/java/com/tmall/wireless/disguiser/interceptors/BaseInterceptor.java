package com.tmall.wireless.disguiser.interceptors;

import android.content.Context;

import anet.channel.request.Request;

import anetwork.channel.interceptor.Interceptor;

/**
 * Base of the kit's interceptors: keeps the context and tells mtop gateway requests apart.
 */
public abstract class BaseInterceptor implements Interceptor {
    protected Context mContext;

    public BaseInterceptor(Context context) {
        this.mContext = context;
    }

    /**
     * An mtop request says MTOPSDK in its user agent and names its API in the second path segment
     * ("/gw/api.name/1.0/").
     */
    public boolean isMtopRequest(Request request) {
        String ua = request.getHeaders().get("user-agent");
        return ua != null && ua.contains("MTOPSDK") && request.getUrl().getPath().split("/").length > 2;
    }

    /** The API name of an mtop request, else the request's path. */
    protected String apiOf(Request request) {
        String path = request.getUrl().getPath();
        return isMtopRequest(request) ? path.split("/")[2] : path;
    }
}
