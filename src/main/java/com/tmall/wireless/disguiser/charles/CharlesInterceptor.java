/*
 * Intercepts each network request to feed a debug console. The request's URL, headers and method
 * go to the console at once, and the request proceeds with a wrapping callback. That callback
 * collects the response body and notifies the console once with the body so far. It also records
 * the status code, length and elapsed time on the same NetApi object the console holds. Both
 * notifications go through IEventConsole.setValue, with the REFRESH_REQUEST and REFRESH_RESPONSE
 * codes that the console's handler tells apart.
 */
package com.tmall.wireless.disguiser.charles;

import android.content.Context;

import anet.channel.bytes.ByteArray;
import anet.channel.request.Request;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.interceptor.Callback;
import anetwork.channel.interceptor.Interceptor;

import com.tmall.wireless.disguiser.charles.console.CharlesConsole;
import com.tmall.wireless.disguiser.charles.console.IEventConsole;
import com.tmall.wireless.disguiser.charles.model.NetApi;
import com.tmall.wireless.disguiser.charles.model.NetParameter;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * API拦截
 */
public class CharlesInterceptor implements Interceptor {

    private IEventConsole iEventConsole;

    private Context mContext;

    public CharlesInterceptor(Context context,  IEventConsole iEventConsole) {
        this.mContext = context;
        this.iEventConsole = iEventConsole;
    }

    @Override
    public Future intercept(Chain chain) {
        // 请求拦截
        Request request = chain.request();

        String uri = request.getUrl().getPath();

        // The NetApi is created with the request start time. It is the key shared by the request
        // and response notifications, and onFinish later fills its timing fields.
        NetApi api = new NetApi(uri,System.currentTimeMillis());

        NetParameter parameter = new NetParameter();

        // Both url and request_query hold the full URL string, percent-decoded, not just the path.
        api.url = URLDecoder.decode(request.getUrlString());

        parameter.request_header = request.getHeaders();
        // 请求方法
        parameter.request_method = request.getMethod();

        parameter.request_query = URLDecoder.decode(request.getUrlString());

        // 通知打印控制台
        iEventConsole.setValue(api,parameter,CharlesConsole.REFRESH_REQUEST);
        //返回响应
        return chain.proceed(request, new CharlesCallback(api,chain.callback()));
    }

    /**
     * Forwards each event to the chain's original callback after recording, so the response
     * reaches the caller unchanged.
     */
    class CharlesCallback implements Callback {

        private NetApi urlKey;
        private Callback callback;
        private NetParameter parameter;

        private StringBuilder allResult = new StringBuilder();

        private ByteArrayOutputStream allBytes = new ByteArrayOutputStream();

        public CharlesCallback(NetApi urlKey, Callback callback) {
            this.urlKey = urlKey;
            this.callback = callback;
            parameter = new NetParameter();
            // This NetParameter is separate from the request's one; the console copies only its
            // response_jsonText into the stored entry.
            parameter.response_jsonText = new StringBuffer();
        }

        @Override
        public void onResponseCode(int i, Map<String, List<String>> map) {
            urlKey.statusCode = i;
            callback.onResponseCode(i, map);
        }

        @Override
        public void onDataReceiveSize(int totalSize, int recvSize, ByteArray byteArray) {
            if (byteArray != null && byteArray.getDataLength() > 0) {
                byte[] srcData = new byte[byteArray.getDataLength()];
                System.arraycopy(byteArray.getBuffer(), 0, srcData, 0, srcData.length);
                allBytes.write(srcData, 0, srcData.length);
                // Each chunk re-decodes all bytes received so far, so response_jsonText holds the
                // whole body up to this point rather than just the latest chunk.
                String responseStr = new String(allBytes.toByteArray());
                parameter.response_jsonText.setLength(0);
                parameter.response_jsonText.append(responseStr);
            }
            // The console is notified only when the first argument is 1. Later chunks update
            // response_jsonText and the NetApi fields without a new notification.
            if(totalSize == 1) {
                iEventConsole.setValue(urlKey, parameter, CharlesConsole.REFRESH_RESPONSE);
            }
            callback.onDataReceiveSize(totalSize, recvSize, byteArray);
        }

        @Override
        public void onFinish(DefaultFinishEvent defaultFinishEvent) {
            // costTime is measured from NetApi creation in intercept; responseLength counts
            // characters of the decoded body, not bytes.
            urlKey.costTime = System.currentTimeMillis() - urlKey.startTime;
            urlKey.responseLength = parameter.response_jsonText.length();
            callback.onFinish(defaultFinishEvent);
        }
    }
}
