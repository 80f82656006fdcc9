/*
 * Exercises AuthSpCache, which keeps SDK counters, flags and config in the AUTH_UT_DATA
 * preferences. Values are written through its setters and read back through its getters. The test
 * then opens the preferences directly to check that stored values are encoded with EncodeUtil and
 * reach the XML file on disk. Per-day counters are expected to count calls for one day key and to
 * drop the old day when another day is counted.
 */
package com.mobile.auth.gatewayauth.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.nirvana.tools.core.EncodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AuthSpCacheTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void valuesAreStoredEncodedAndReadBack() throws Exception {
        // Called twice for the same day key, so the count read below is 2; the login token counter
        // is called once and the auth token counter never, giving 1 and 0.
        AuthSpCache.setSlsLimit(ctx, "20260101");
        AuthSpCache.setSlsLimit(ctx, "20260101");
        AuthSpCache.setLoginTokenLimit(ctx, "20260101");
        AuthSpCache.setSdkConfig(ctx, "{\"limit\":5}");
        AuthSpCache.setCloseConfigFlag(ctx, true);
        AuthSpCache.setLimitConfigFlag(ctx, "{\"600001\":1}");
        // 5000000000 is above the int maximum of 2147483647, so the value can only be kept as a
        // long.
        AuthSpCache.setAppInfo(ctx, "launches", 5000000000L);

        assertEquals(2, AuthSpCache.getSlsLimit(ctx, "20260101"));
        assertEquals(1, AuthSpCache.getLoginTokenLimit(ctx, "20260101"));
        assertEquals(0, AuthSpCache.getAuthTokenLimit(ctx, "20260101"));
        assertEquals(5, AuthSpCache.getSdkConfig(ctx).toJson().getInt("limit"));
        assertTrue(AuthSpCache.getCloseConfigFlag(ctx));
        assertEquals("{\"600001\":1}", AuthSpCache.getLimitConfigFlag(ctx));
        assertEquals(Long.valueOf(5000000000L), AuthSpCache.getAppInfo(ctx, "launches", 0L));
        // Read with a default of another type, the value falls back to the default.
        assertEquals(Integer.valueOf(-1), AuthSpCache.getAppInfo(ctx, "launches", -1));

        // Counting another day starts the map again.
        AuthSpCache.setSlsLimit(ctx, "20260102");
        // After the new day key is counted, the old key reads 0 and the new one reads 1, so only
        // one day is kept.
        assertEquals(0, AuthSpCache.getSlsLimit(ctx, "20260101"));
        assertEquals(1, AuthSpCache.getSlsLimit(ctx, "20260102"));

        // Written encoded, and kept in the preferences file.
        SharedPreferences sp = ctx.getSharedPreferences("AUTH_UT_DATA", Context.MODE_PRIVATE);
        String stored = sp.getString("AUTH_FLAG_CLOSE_GET_CONFIG_KEY", null);
        assertEquals("true", EncodeUtil.decode(stored));
        // The raw stored string differs from "true" while decoding it gives "true", so the flag is
        // not written as plain text.
        assertFalse("true".equals(stored));
        // The XML is read from disk to check that the encoded value was written to the file, not
        // only held in the in-memory preferences.
        File file = new File(ctx.getDataDir(), "shared_prefs/AUTH_UT_DATA.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains(stored));

        // After the key is removed, the getter returns the 0L default passed in.
        AuthSpCache.removeAppInfo(ctx, "launches");
        assertEquals(Long.valueOf(0L), AuthSpCache.getAppInfo(ctx, "launches", 0L));
        // clearLimits resets the login token count for the day key to 0.
        AuthSpCache.clearLimits(ctx);
        assertEquals(0, AuthSpCache.getLoginTokenLimit(ctx, "20260101"));
    }

    @Test
    public void badStoredConfigReadsAsNull() {
        // Text that is not JSON is stored without complaint, but reading it back as a config gives
        // null.
        AuthSpCache.setSdkConfig(ctx, "not json");
        assertNull(AuthSpCache.getSdkConfig(ctx));
    }
}
