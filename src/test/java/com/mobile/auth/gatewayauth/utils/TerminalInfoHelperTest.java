/*
 * Checks the JSON that TerminalInfoHelper builds from device, app and network state. The test
 * fixes the SIM operator, an active LTE mobile network and ANDROID_ID through Robolectric. It then
 * compares the output of buildAuthTerminalInfoJson with Build fields, package info and the passed
 * arguments. It also sets the static AuthManager.uniqueId before calling buildTerminalInfoJson,
 * and reads the device identifier.
 */
package com.mobile.auth.gatewayauth.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mobile.auth.gatewayauth.manager.AuthManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TerminalInfoHelperTest {

    @Test
    public void terminalInfoCarriesDeviceAppAndNetworkValues() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The operator code set here is expected back unchanged as operatorCode.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        // A connected mobile network of subtype NETWORK_TYPE_LTE is expected to be reported as
        // networkType "4G".
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // ANDROID_ID is written to the secure settings so that getDeviceIdentifier has a known
        // value, "a1b2".
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

        JSONObject auth = new JSONObject(TerminalInfoHelper.buildAuthTerminalInfoJson(
                ctx, "guid-1", "trace-1", "scene", "code-1", "vk", "csrf-1"));
        assertEquals(Build.VERSION.RELEASE, auth.getString("osVersion"));
        assertEquals(Build.MODEL, auth.getString("deviceName"));
        // deviceBrand joins brand and model with a colon.
        assertEquals(Build.BRAND + ":" + Build.MODEL, auth.getString("deviceBrand"));
        assertEquals(ctx.getPackageName(), auth.getString("packageName"));
        assertEquals(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName,
                auth.getString("appVersion"));
        assertEquals("46001", auth.getString("operatorCode"));
        assertEquals("4G", auth.getString("networkType"));
        // String.valueOf turns a null address into "null", and optString returns the same text
        // when the key is absent, so a run without an address still matches.
        assertEquals(String.valueOf(NetworkUtils.getInnerIp()), auth.optString("innerIP", "null"));
        assertEquals("guid-1", auth.getString("certifyId"));
        assertEquals("trace-1", auth.getString("customId"));
        assertEquals("code-1", auth.getString("accessCode"));
        assertEquals("9.5.0.8", auth.getString("sdkVersion"));

        // The static field is read when the JSON is built, so it must be set before the call
        // below.
        AuthManager.uniqueId = "u-9";
        JSONObject info = new JSONObject(TerminalInfoHelper.buildTerminalInfoJson(ctx, "scene", "token"));
        assertEquals("u-9", info.getString("uniqueId"));
        // The third argument of buildTerminalInfoJson appears as vendorKey.
        assertEquals("token", info.getString("vendorKey"));
        assertEquals("a1b2", TerminalInfoHelper.getDeviceIdentifier(ctx));
    }
}
