/*
 * Translates an mtopsdk network request into an anetwork Request. It copies the request fields,
 * turns the header map into a Header list, and stores the app key, auth code and trace ids as
 * extended properties. It also maps the numeric environment code to an ENVIRONMENT name and wraps
 * POST bodies. toNetworkStats goes the other way, copying anetwork StatisticData into mtopsdk
 * NetworkStats.
 */
package app.boot;

import android.text.TextUtils;

import anetwork.channel.Header;
import anetwork.channel.Request;
import anetwork.channel.entity.BasicHeader;
import anetwork.channel.entity.RequestImpl;
import anetwork.channel.statist.StatisticData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.network.domain.NetworkStats;
import mtopsdk.network.domain.ParcelableRequestBodyImpl;
import mtopsdk.network.impl.ParcelableRequestBodyEntry;

/**
 * convert mtopsdk request to anetwork request
 */
public final class MtopRequestConverter {

    /**
     * Returns null rather than an empty list for a null or empty map. Entries with a null or blank
     * key are skipped, while null values are kept. For example, {"a":"1","":"2"} yields one
     * header, a:1.
     */
    public static List<Header> toHeaderList(Map<String, String> headerMap) {
        if (headerMap == null || headerMap.size() <= 0) {
            return null;
        }

        List<Header> headerList = new ArrayList<Header>();
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            if (entry != null && StringUtils.isNotBlank(entry.getKey())) {
                headerList.add(new BasicHeader(entry.getKey(), entry.getValue()));
            }
        }

        return headerList;
    }

    /**
     * originRequest must be non-null, because its fields are read without a check.
     */
    public static Request toAnetworkRequest(mtopsdk.network.domain.Request originRequest) {
        Request request = new RequestImpl(originRequest.a);

        request.setSeqNo(originRequest.e);
        request.setRetryTime(originRequest.h);
        request.setConnectTimeout(originRequest.f);
        request.setReadTimeout(originRequest.g);
        // The value from j is used when it is non-empty; otherwise i is used, even if i is empty.
        if (!TextUtils.isEmpty(originRequest.j)) {//bizId
            request.setBizId(originRequest.j);
        } else {
            request.setBizId(originRequest.i);
        }
        // f-pTraceId is always set, even when empty, unlike f-traceId below, which is set only for
        // a non-empty value.
        request.setExtProperty("f-pTraceId", originRequest.l);

        request.setMethod(originRequest.b);
        request.setHeaders(toHeaderList(originRequest.c));
        request.setExtProperty("APPKEY", originRequest.k);
        request.setExtProperty("AuthCode", originRequest.m);
        if (!TextUtils.isEmpty(originRequest.q)) {// f-traceId
            request.setExtProperty("f-traceId", originRequest.q);
        }
        //EnvModeEnum convert to anetwork EnvModeEnum
        switch (originRequest.n) {
            // Codes 0, 1 and 2 become online, pre and test. Any other value leaves ENVIRONMENT
            // unset.
            case 0:
                request.setExtProperty("ENVIRONMENT", "online");
                break;
            case 1:
                request.setExtProperty("ENVIRONMENT", "pre");
                break;
            case 2:
                request.setExtProperty("ENVIRONMENT", "test");
                break;
            default:
                break;
        }
        // The method is compared case-insensitively, so "post" also gets a body. For other methods
        // no body entry or content headers are added. For the cast to succeed, d must be a
        // ParcelableRequestBodyImpl.
        if ("POST".equalsIgnoreCase(originRequest.b)) {
            ParcelableRequestBodyImpl requestBody = (ParcelableRequestBodyImpl) originRequest.d;
            request.setBodyEntry(new ParcelableRequestBodyEntry(requestBody));
            request.addHeader("Content-Type", requestBody.contentType());

            long contentLength = requestBody.contentLength();
            // Content-Length is added only for a positive length, so a zero or negative length
            // adds no header.
            if (contentLength > 0) {
                request.addHeader("Content-Length", String.valueOf(contentLength));
            }
        }

        return request;
    }

    /**
     * Returns null for null data. Otherwise it copies the fields one by one, with some renamed:
     * sendBeforeTime becomes sendWaitTime, totalSize becomes recvSize and retryTime becomes
     * retryTimes.
     */
    public static NetworkStats toNetworkStats(StatisticData data) {
        if (data == null) {
            return null;
        }

        NetworkStats stats = new NetworkStats();
        stats.resultCode = data.resultCode;
        stats.isRequestSuccess = data.isRequestSuccess;
        stats.host = data.host;
        stats.ip_port = data.ip_port;
        stats.connectionType = data.connectionType;
        stats.isSSL = data.isSSL;
        stats.oneWayTime_ANet = data.oneWayTime_ANet;
        stats.processTime = data.processTime;
        stats.firstDataTime = data.firstDataTime;
        stats.sendWaitTime = data.sendBeforeTime;
        stats.recDataTime = data.recDataTime;
        stats.sendSize = data.sendSize;
        stats.recvSize = data.totalSize;
        stats.serverRT = data.serverRT;
        stats.dataSpeed = data.dataSpeed;
        stats.retryTimes = data.retryTime;

        return stats;
    }
}
