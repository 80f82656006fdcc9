/*
 * Tests the request methods of GatewayAuthManager through a subclass whose fetch methods answer at
 * once from their parameters. Each test sets credentials on a fresh TestManager, then calls
 * requestToken, requestAuthToken or requestWithTimeout. It then reads what the Answer callback
 * captured. Missing credentials are expected to end in an error before any fetch answers, and
 * valid ones to pass the fetch result through unchanged. A throwing fetch is expected to be
 * swallowed and written to the AUTH_CRASH_LOG preferences instead of reaching either callback.
 */
package com.mobile.auth.gatewayauth.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mobile.auth.gatewayauth.manager.base.ManagerResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GatewayAuthManagerTest {

    /** A manager as the number-auth SDK would write it: answers from its own fetch. */
    private static class TestManager extends GatewayAuthManager {
        /**
         * Makes fetchToken throw instead of answering, so a test can check how requestToken
         * handles an exception from the fetch.
         */
        boolean failFetch;

        @Override
        public void setEnabled(boolean enable) {
        }

        @Override
        public void fetchToken(RequestCallback<AuthInfo, ManagerResult> callback, AuthParams params) {
            if (failFetch) {
                throw new IllegalStateException("carrier down");
            }
            // The token is "tok-" plus the appId of the passed params, so PARAMS gives "tok-app";
            // the appId given to setAppId is the field inherited from the manager, not the params
            // value.
            callback.onSuccess(AuthInfo.newBuilder().setToken("tok-" + params.getAppId()).setAppId(appId).build());
        }

        @Override
        public void fetchAuthToken(RequestCallback<AuthInfo, ManagerResult> callback, AuthParams params) {
            callback.onSuccess(AuthInfo.newBuilder().setToken("auth-" + params.getAppId()).build());
        }

        @Override
        public void fetchWithTimeout(RequestCallback<TimeoutConfig, ManagerResult> callback, AuthParams params) {
            // Builds the config from the inherited timeout field, so the test sees whatever value
            // the manager holds after setTimeout.
            callback.onSuccess(TimeoutConfig.newBuilder().setLabel("t").setTimeout(timeout).build());
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Records the last success value and the last error in separate references, so a test can tell
     * which callback fired and assert that the other stayed null.
     */
    private static class Answer<T> implements RequestCallback<T, ManagerResult> {
        final AtomicReference<T> success = new AtomicReference<T>();
        final AtomicReference<ManagerResult> error = new AtomicReference<ManagerResult>();

        @Override
        public void onSuccess(T result) {
            success.set(result);
        }

        @Override
        public void onError(ManagerResult result) {
            error.set(result);
        }
    }

    private static final GatewayAuthManager.AuthParams PARAMS =
            GatewayAuthManager.AuthParams.newBuilder().setAppId("app").setAppSecret("s").build();

    @Test
    public void requestsNeedCredentials() {
        TestManager manager = new TestManager();
        Answer<GatewayAuthManager.AuthInfo> token = new Answer<GatewayAuthManager.AuthInfo>();
        Answer<GatewayAuthManager.AuthInfo> authToken = new Answer<GatewayAuthManager.AuthInfo>();
        Answer<GatewayAuthManager.TimeoutConfig> timeout = new Answer<GatewayAuthManager.TimeoutConfig>();
        // An empty secret with a non-empty appId is enough for all three request methods to
        // refuse.
        manager.setCredentials("app", "");
        manager.requestToken(token, PARAMS);
        manager.requestAuthToken(authToken, PARAMS);
        manager.requestWithTimeout(timeout, PARAMS);

        // Each request kind is expected to report the same code "600017", and the failRet text
        // must contain it, while the success reference stays null.
        assertEquals("600017", token.error.get().getCode());
        assertEquals("600017", authToken.error.get().getCode());
        assertEquals("600017", timeout.error.get().getCode());
        assertTrue(token.error.get().getFailRet().contains("600017"));
        assertNull(token.success.get());
    }

    @Test
    public void requestsWithCredentialsAnswerFromTheFetch() {
        TestManager manager = new TestManager();
        manager.setCredentials("app", "secret");
        // Zero is passed, yet the timeout config read below is expected to carry 5000, so a zero
        // timeout does not replace the held value.
        manager.setTimeout(0);
        Answer<GatewayAuthManager.AuthInfo> token = new Answer<GatewayAuthManager.AuthInfo>();
        Answer<GatewayAuthManager.AuthInfo> authToken = new Answer<GatewayAuthManager.AuthInfo>();
        Answer<GatewayAuthManager.TimeoutConfig> timeout = new Answer<GatewayAuthManager.TimeoutConfig>();
        manager.requestToken(token, PARAMS);
        manager.requestAuthToken(authToken, PARAMS);
        manager.requestWithTimeout(timeout, PARAMS);

        // Both tokens come straight from TestManager: "tok-" and "auth-", each followed by the
        // params appId "app".
        assertEquals("tok-app", token.success.get().getToken());
        assertEquals("auth-app", authToken.success.get().getToken());
        assertEquals(5000L, timeout.success.get().getTimeout());
        assertNull(token.error.get());
    }

    @Test
    public void throwingFetchIsReportedNotThrown() {
        TestManager manager = new TestManager();
        manager.setCredentials("app", "secret");
        // Set after setCredentials, so the credential check passes and the request actually
        // reaches the throwing fetch.
        manager.failFetch = true;
        Answer<GatewayAuthManager.AuthInfo> token = new Answer<GatewayAuthManager.AuthInfo>();
        manager.requestToken(token, PARAMS);

        // Neither callback fires: the exception is not turned into onError, and it is not thrown
        // out of requestToken, which would fail this test.
        assertNull(token.success.get());
        assertNull(token.error.get());
        String log = RuntimeEnvironment.getApplication()
                .getSharedPreferences("AUTH_CRASH_LOG", Context.MODE_PRIVATE).getAll().toString();
        // The crash log entry must hold the exception message and mark the exception as
        // "handled":true.
        assertTrue(log, log.contains("carrier down"));
        assertTrue(log, log.contains("\"handled\":true"));
    }
}
