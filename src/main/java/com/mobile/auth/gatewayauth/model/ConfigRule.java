package com.mobile.auth.gatewayauth.model;

import com.nirvana.tools.jsoner.Jsoner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK configuration rule, kept as the JSON it came in.
 */
public class ConfigRule implements Jsoner {

    private JSONObject rule = new JSONObject();

    /**
     * Throws when the text is not a JSON object.
     */
    public static ConfigRule fromJson(String json) throws JSONException {
        ConfigRule configRule = new ConfigRule();
        configRule.fromJson(new JSONObject(json));
        return configRule;
    }

    @Override
    public JSONObject toJson() {
        return rule;
    }

    @Override
    public void fromJson(JSONObject json) {
        rule = json == null ? new JSONObject() : json;
    }
}
