package app.boot;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import anetwork.channel.degrade.DegradableNetwork;
import mtopsdk.network.domain.Request;
import mtopsdk.network.domain.Response;

/**
 * A {@link Call} sent through the channel layer: setting the callback sends the request on a
 * background thread (converted by {@link MtopRequestConverter}) and hands the answer, with its
 * network stats, to the callback unless the call was cancelled first.
 */
public class AnetworkCall implements Call {
    private static final ExecutorService SENDER = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "anetwork-call");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Request request;
    private final DegradableNetwork network;
    private volatile boolean canceled;

    AnetworkCall(Request request, DegradableNetwork network) {
        this.request = request;
        this.network = network;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void setCallback(final ResponseCallback callback) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                anetwork.channel.Response answer = network.syncSend(MtopRequestConverter.toAnetworkRequest(request), null);
                if (canceled || callback == null) {
                    return;
                }
                Response response = new Response(request, answer.getStatusCode(), answer.getHeaderFields(), answer.getBodyBytes());
                response.stats = MtopRequestConverter.toNetworkStats(answer.getStatisticData());
                callback.onResponse(AnetworkCall.this, response);
            }
        });
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    /** Makes calls that share one channel-layer network. */
    public static class Factory implements CallFactory {
        private final DegradableNetwork network;

        public Factory(Context context) {
            this.network = new DegradableNetwork(context);
        }

        @Override
        public Call newCall(Request request) {
            return new AnetworkCall(request, network);
        }
    }
}
