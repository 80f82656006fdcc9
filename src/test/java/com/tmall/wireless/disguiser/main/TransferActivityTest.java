package com.tmall.wireless.disguiser.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import anetwork.channel.interceptor.InterceptorManager;

import com.tmall.wireless.disguiser.DisguiserServer;
import com.tmall.wireless.disguiser.R;
import com.tmall.wireless.disguiser.interceptors.ProxyInterceptor;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {
    @Rule
    public final DisguiserServer server = new DisguiserServer();

    /**
     * Opens the activity with ACTION_VIEW and the link as its data.
     */
    private TransferActivity open(Uri uri) {
        return Robolectric.buildActivity(TransferActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    /** a doMock link sets the mock flags and map, adds the proxy once and opens the mock URL. */
    @Test
    public void doMockLinkSetsTheMockAndOpensItsUrl() {
        // The batch answer maps the API mtop.b to mockId b in the mock map.
        server.answer("/api/easymock/batchQueryByMockIds", "{\"model\":[{\"api\":\"mtop.b\",\"mockId\":\"b\"}]}");
        Uri uri = Uri.parse("disguiser://mock/doMock").buildUpon()
                .appendQueryParameter("mockUrl", "disguiser://page/show?x=1")
                .appendQueryParameter("mockHeader", "h=1")
                .appendQueryParameter("mockApi", "mtop.shop.get")
                .appendQueryParameter("mockId", "m9")
                .appendQueryParameter("mockIds", "a,b").build();
        // One link sets the header, API and mock id flags and triggers the batch query for
        // mockIds.
        open(uri);
        assertEquals("h=1", GlobalFlags.getNeedHeader());
        assertEquals("mtop.shop.get", GlobalFlags.getNeedMockApi());
        assertEquals("m9", GlobalFlags.getMockId());
        assertEquals("b", GlobalFlags.getMockApiMap().get("mtop.b").getString("mockId"));
        // The comma in "a,b" is sent URL-encoded as %2C.
        server.await("batchQueryByMockIds?mockIds=a%2Cb");
        // The next started activity views the mockUrl from the link.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("disguiser://page/show?x=1"), next.getData());

        // The params of each remoteParams entry are appended as a query to remoteUrl, giving
        // /remote?x=1 under mtop.cart.add.
        open(Uri.parse("disguiser://mock/doMock").buildUpon()
                .appendQueryParameter("mockUrl", "disguiser://page/2")
                .appendQueryParameter("remoteUrl", server.url("/remote"))
                .appendQueryParameter("remoteParams", "[{\"mockApi\":\"mtop.cart.add\",\"params\":\"x=1\"}]").build());
        assertEquals(server.url("/remote?x=1"), GlobalFlags.getMockApiMap().get("mtop.cart.add").getString("remoteUrl"));
        // After two links there is exactly one interceptor, so the proxy is added only once.
        assertEquals(1, InterceptorManager.getSize());
        assertEquals(ProxyInterceptor.class, InterceptorManager.getInterceptor(0).getClass());
    }

    /** without a mock URL the screen shows the error and finishes; preUrl is still sent. */
    @Test
    public void missingMockUrlShowsTheErrorAndFinishes() {
        AtomicReference<Thread> sender = new AtomicReference<>();
        // Records the thread running this interceptor and passes the request on unchanged.
        InterceptorManager.addInterceptor(chain -> {
            sender.set(Thread.currentThread());
            return chain.proceed(chain.request(), chain.callback());
        });
        TransferActivity activity = open(Uri.parse("disguiser://mock/doMock").buildUpon()
                .appendQueryParameter("preUrl", server.url("/pre?a=1")).build());
        assertEquals("mockUrl 不能为空", ((TextView) activity.findViewById(R.id.registerrMessage)).getText().toString());
        assertTrue(activity.isFinishing());
        // preUrl is sent with a userid parameter appended, which is empty here.
        server.await("GET /pre?a=1&userid=");
        assertNotSame("preUrl is sent off the main thread", Looper.getMainLooper().getThread(), sender.get());
        // Without a mockUrl no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An intent with no data must set up without throwing, or the test fails.
        Robolectric.buildActivity(TransferActivity.class).setup();
    }
}
