// Stand-in for the channel layer's request interceptor. An interceptor either passes the request on
// with chain.proceed (maybe altered, maybe with a wrapping callback) or answers the callback itself
// and returns null, which ends the chain.
package anetwork.channel.interceptor;

import java.util.concurrent.Future;

import anet.channel.request.Request;

public interface Interceptor {

    Future intercept(Chain chain);

    interface Chain {

        Request request();

        Callback callback();

        Future proceed(Request request, Callback callback);
    }
}
