// Stand-in for the carrier number-auth gateway: reads the SIM's own number and hands out one-key
// tokens that stand for it.
package com.ali.user.mobile.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SimNumberAuthService implements NumberAuthService {

    private static final Map<String, String> TOKENS = new HashMap<String, String>();

    private static String simNumber() {
        Context context = DataProviderFactory.getApplicationContext();
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number != null && number.startsWith("+86")) {
                number = number.substring(3);
            }
            return TextUtils.isEmpty(number) ? null : number;
        } catch (Throwable t) {
            return null;
        }
    }

    static String mask(String number) {
        if (number.length() < 11) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    @Override
    public Map<String, String> getAuthInfoMap() {
        Map<String, String> map = new HashMap<String, String>();
        String number = simNumber();
        if (number != null) {
            map.put("number", mask(number));
            Context context = DataProviderFactory.getApplicationContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            map.put("protocolName", tm == null ? "" : tm.getSimOperatorName());
            map.put("protocolURL", "");
        }
        return map;
    }

    @Override
    public String getLoginToken() {
        String number = simNumber();
        if (number == null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        synchronized (TOKENS) {
            TOKENS.put(token, number);
        }
        return token;
    }

    /** The number a one-key token was given for; a token is good once. */
    public static String numberOfToken(String token) {
        synchronized (TOKENS) {
            return token == null ? null : TOKENS.remove(token);
        }
    }
}
