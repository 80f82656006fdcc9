/*
 * Abstract base for a gateway authentication manager: it holds an app ID, an app secret and a
 * timeout, and offers three synchronized request methods that check the credentials before handing
 * off to subclass fetch methods. Subclasses supply the fetching plus setEnabled and reset, and
 * report back through a RequestCallback typed with AuthInfo or TimeoutConfig on success and
 * ManagerResult on error. setCredentials must run with non-empty values before any request, or the
 * request ends with the 600017 error. Three nested value types, each made through its own builder,
 * carry the parameters and the results.
 */
package com.mobile.auth.gatewayauth.manager;

import android.text.TextUtils;
import com.mobile.auth.gatewayauth.CrashReporter;
import com.mobile.auth.gatewayauth.manager.base.ManagerResult;

public abstract class GatewayAuthManager {
    /**
     * Volatile, so a value stored by setCredentials on one thread is seen by a request on another;
     * both credentials start as null, which the request methods treat as missing.
     */
    protected volatile String appId;
    protected volatile String appSecret;
    /**
     * Starts at 5000 and changes only through setTimeout, which keeps it positive.
     */
    protected volatile long timeout = 5000L;

    public abstract void setEnabled(boolean enable);

    /**
     * Nothing is validated here; null or empty values are stored as given and are rejected only
     * when a request method runs.
     */
    public void setCredentials(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    /**
     * The request wrappers call this only after both stored credentials are non-empty; the result
     * must come back through requestCallback.
     */
    public abstract void fetchToken(RequestCallback<AuthInfo, ManagerResult> requestCallback, AuthParams params);

    public abstract void fetchAuthToken(RequestCallback<AuthInfo, ManagerResult> requestCallback, AuthParams params);

    public abstract void fetchWithTimeout(RequestCallback<TimeoutConfig, ManagerResult> requestCallback, AuthParams params);

    public abstract void reset();

    public void setTimeout(long timeout) {
        // Zero and negative values are ignored: setTimeout(-1) keeps the previous value, for
        // example 5000, while setTimeout(3000) stores 3000.
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    // Each request fails fast when the credentials are missing; any failure is reported instead of thrown.
    public final synchronized void requestWithTimeout(RequestCallback<TimeoutConfig, ManagerResult> callback, AuthParams params) {
        // The lock on the manager is held for the whole check and fetch, so the three request
        // methods never overlap on one instance, and a fetch that blocks also holds back the other
        // requests.
        try {
            // TextUtils.isEmpty is true for both null and "", so an unset credential and an empty
            // one both lead to the error callback, and the fetch method is never reached.
            if (TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(this.appSecret)) {
                callback.onError(ManagerResult.create("600017", "AppID Secret解析失败"));
                return;
            }
            fetchWithTimeout(callback, params);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                // If reporting throws, the second throwable is reported once; a failure of that
                // call would leave the method.
                CrashReporter.report(e1);
            }
        }
    }

    /**
     * Same guard and error handling as requestWithTimeout, but hands off to fetchToken.
     */
    public final synchronized void requestToken(RequestCallback<AuthInfo, ManagerResult> callback, AuthParams params) {
        try {
            if (TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(this.appSecret)) {
                callback.onError(ManagerResult.create("600017", "AppID Secret解析失败"));
                return;
            }
            fetchToken(callback, params);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }
    }

    /**
     * Same guard and error handling again, but hands off to fetchAuthToken.
     */
    public final synchronized void requestAuthToken(RequestCallback<AuthInfo, ManagerResult> callback, AuthParams params) {
        try {
            if (TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(this.appSecret)) {
                callback.onError(ManagerResult.create("600017", "AppID Secret解析失败"));
                return;
            }
            fetchAuthToken(callback, params);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }
    }

    /**
     * Success payload of fetchWithTimeout; it can only be made through TimeoutConfigBuilder.
     */
    public static class TimeoutConfig {

        private String label;
        private long timeout;

        private TimeoutConfig(TimeoutConfigBuilder builder) {
            this.label = builder.label;
            this.timeout = builder.timeout;
        }

        public String getLabel() {
            return label;
        }

        public long getTimeout() {
            return timeout;
        }

        public static TimeoutConfigBuilder newBuilder() {
            return new TimeoutConfigBuilder();
        }

        public static final class TimeoutConfigBuilder {
            private String label;
            private long timeout;

            private TimeoutConfigBuilder() {

            }

            public TimeoutConfigBuilder setTimeout(long timeout) {
                // No range check, unlike the manager's setTimeout; if never called, the built
                // timeout is 0.
                this.timeout = timeout;
                return this;
            }

            public TimeoutConfigBuilder setLabel(String label) {
                this.label = label;
                return this;
            }

            public TimeoutConfig build() {
                return new TimeoutConfig(this);
            }
        }
    }

    /**
     * Parameters passed to the fetch methods; the request guard checks the manager's own fields,
     * not these.
     */
    public static class AuthParams {
        String appId;
        String appSecret;

        private AuthParams(AuthParamsBuilder builder) {
            this.appId = builder.appId;
            this.appSecret = builder.appSecret;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public static AuthParamsBuilder newBuilder() {
            return new AuthParamsBuilder();
        }

        public static final class AuthParamsBuilder {
            private String appId;
            private String appSecret;

            private AuthParamsBuilder() {

            }

            public AuthParamsBuilder setAppId(String appId) {
                this.appId = appId;
                return this;
            }

            public AuthParamsBuilder setAppSecret(String appSecret) {
                this.appSecret = appSecret;
                return this;
            }

            public AuthParams build() {
                return new AuthParams(this);
            }
        }
    }

    /**
     * Success payload of the token requests; any value not set on the builder stays null, or 0 for
     * timeout.
     */
    public static class AuthInfo {

        private String token;
        private String appId;
        private long timeout;
        private String operator;
        private String phone;

        private AuthInfo(AuthInfoBuilder builder) {
            this.token = builder.token;
            this.appId = builder.appId;
            this.timeout = builder.timeout;
            this.operator = builder.operator;
            this.phone = builder.phone;
        }

        public String getAppId() {
            return this.appId;
        }

        public long getTimeout() {
            return this.timeout;
        }

        public String getOperator() {
            return this.operator;
        }

        public String getToken() {
            return this.token;
        }

        public String getPhone() {
            return this.phone;
        }

        public static AuthInfoBuilder newBuilder() {
            return new AuthInfoBuilder();
        }

        public static final class AuthInfoBuilder {
            private String token;
            private String appId;
            private long timeout;
            private String operator;
            private String phone;

            private AuthInfoBuilder() {

            }

            public AuthInfoBuilder setToken(String token) {
                this.token = token;
                return this;
            }

            public AuthInfoBuilder setTimeout(long timeout) {
                this.timeout = timeout;
                return this;
            }

            public AuthInfo build() {
                // Each call makes a new AuthInfo from the builder's current values, so one builder
                // can yield several results.
                return new AuthInfo(this);
            }

            public AuthInfoBuilder setAppId(String appId) {
                this.appId = appId;
                return this;
            }

            public AuthInfoBuilder setOperator(String operator) {
                this.operator = operator;
                return this;
            }

            public AuthInfoBuilder setPhone(String phone) {
                this.phone = phone;
                return this;
            }
        }
    }

}
