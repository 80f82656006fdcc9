/*
 * Checks how ManagerResult and TypedResult turn into JSON and back. ManagerResult is built with
 * every field set, and its toJsonString output is compared field by field. TypedResult is written
 * with toJson2 and read back with fromJson2, once with a String value and once with a ConfigRule.
 * A last test passes null to fromJson2 and expects a null result plus a NullPointerException entry
 * in the AUTH_CRASH_LOG preferences.
 */
package com.mobile.auth.gatewayauth.manager.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.ConfigRule;
import com.nirvana.tools.jsoner.JsonType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultJsonTest {

    @Test
    public void managerResultToJsonCarriesEveryField() throws Exception {
        // Every builder field gets a distinct value, so a swapped or dropped key would show in the
        // checks below.
        ManagerResult result = ManagerResult.newBuilder().withCode("600000").withMsg("ok")
                .withResult("token").withCache(true).withExpiredTime(1234L).withFailRet("f").withInnerRet("i").build();
        JSONObject json = new JSONObject(result.toJsonString());

        assertEquals(result.getCode(), json.getString("code"));
        assertEquals(result.getMsg(), json.getString("msg"));
        assertEquals(result.getResult(), json.getString("result"));
        assertEquals(result.getFailRet(), json.getString("failRet"));
        assertEquals(result.isCache(), json.getBoolean("cache"));
        assertEquals(result.getExpiredTime(), json.getLong("expiredTime"));
        // innerRet is compared against the literal, since the test reads no getter for it.
        assertEquals("i", json.getString("innerRet"));

        // create(code, msg) is expected to fill failRet with a JSON object holding the same code
        // and msg.
        ManagerResult error = ManagerResult.create("600017", "bad");
        JSONObject failRet = new JSONObject(error.getFailRet());
        assertEquals("600017", failRet.getString("code"));
        assertEquals("bad", failRet.getString("msg"));
    }

    @Test
    public void typedResultRoundTripsStringAndJsonerValues() throws Exception {
        TypedResult<String> text = TypedResult.newBuilder().withCode("c1").withValue("v1").withExpiredTime(99L).build();
        // The empty anonymous JsonType subclass keeps String as its type argument in its class
        // signature, which a plain generic instance would lose to erasure.
        TypedResult<String> textBack = TypedResult.fromJson2(new JSONObject(text.toJson2().toString()),
                new JsonType<String>() {});
        assertEquals("c1", textBack.getCode());
        assertEquals("v1", textBack.getValue());
        assertEquals(99L, textBack.getExpiredTime());

        // The value is a ConfigRule parsed from JSON, so the round trip has to write and read a
        // nested object, not a plain string.
        ConfigRule rule = ConfigRule.fromJson("{\"limit\":3,\"on\":true}");
        TypedResult<ConfigRule> typed = TypedResult.newBuilder().withCode("c2").withValue(rule).withExpiredTime(7L).build();
        TypedResult<ConfigRule> back = TypedResult.fromJson2(new JSONObject(typed.toJson2().toString()),
                new JsonType<ConfigRule>() {});
        assertEquals("c2", back.getCode());
        assertEquals(7L, back.getExpiredTime());
        // The nested value keeps its fields, limit 3 and on true, read back through its own
        // toJson.
        assertEquals(3, back.getValue().toJson().getInt("limit"));
        assertTrue(back.getValue().toJson().getBoolean("on"));
    }

    @Test
    public void badJsonIsReportedAndGivesNull() throws Exception {
        JSONObject parsed = null;
        try {
            // The text ends after "code":, so JSONObject throws and parsed stays null for the call
            // below.
            parsed = new JSONObject("{\"code\":");
        } catch (Exception expected) {
            // The caller has no object to hand over.
        }
        // fromJson2 is expected to return null for a null object instead of throwing.
        assertNull(TypedResult.fromJson2(parsed, new JsonType<String>() {}));
        // A result without a value is still written, with its code.
        assertEquals("c", TypedResult.newBuilder().withCode("c").build().toJson2().getString("code"));

        String log = RuntimeEnvironment.getApplication()
                .getSharedPreferences("AUTH_CRASH_LOG", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(log.isEmpty());
        // The failure inside fromJson2 leaves an entry in AUTH_CRASH_LOG that names
        // NullPointerException.
        assertTrue(log, log.contains("NullPointerException"));
    }
}
