/*
 * Persists small values in Android SharedPreferences, passing every value through
 * EncodeUtil.encode on write and EncodeUtil.decode on read, with the read type chosen by the
 * runtime class of the default value. Counter methods keep a JSON map of id to count under one key
 * of the "AUTH_UT_DATA" file, and the seven limit pairs, the SDK config and two flags are thin
 * wrappers over that same file, while app info goes to a separate "AUTH_APP_INFO" file. Every
 * method except getSpValue, putSpValue and hasSpKey is static synchronized on the class, so a
 * wrapper calling incrementCounter re-enters the same lock and a counter's read-modify-write runs
 * as one step among those callers. Failures are absorbed: throwables go to CrashReporter.report
 * and callers get a default, null, 0 or -1 instead of an exception.
 */
package com.mobile.auth.gatewayauth.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.CrashReporter;
import com.mobile.auth.gatewayauth.model.ConfigRule;
import com.nirvana.tools.core.EncodeUtil;
import com.nirvana.tools.jsoner.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthSpCache {

    /**
     * Reads the raw string only when hasSpKey reports the key, decodes it and converts it to the
     * class of defaultValue, accepting Integer, Boolean, Long and String. A missing key, a null or
     * other-class default, or text the parser rejects (for example "abc" with default 0, where
     * Integer.valueOf throws NumberFormatException) all return defaultValue. Only a non-Exception
     * Throwable reaches the reporting branch, and then the method returns ret, which is still null
     * there.
     */
    public static <T> T getSpValue(Context ctx, String spName, String key, T defaultValue) {
        T ret = null;

        try {
            if (hasSpKey(ctx, spName, key)) {
                SharedPreferences sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
                String ec = sp.getString(key, "");
                String tmp = EncodeUtil.decode(ec);
                if (defaultValue instanceof Integer) {
                    // The cast to T holds because the branch matches defaultValue's class, so a
                    // stored "12" read with default 0 comes back as Integer 12.
                    ret = (T) Integer.valueOf(tmp);
                } else if (defaultValue instanceof Boolean) {
                    // Boolean.valueOf does not throw: it yields true only for "true" in any letter
                    // case, so any other decoded text gives false rather than the default.
                    ret = (T) Boolean.valueOf(tmp);
                } else if (defaultValue instanceof Long) {
                    ret = (T) Long.valueOf(tmp);
                } else if (defaultValue instanceof String) {
                    ret = (T) String.valueOf(tmp);
                } else {
                    // Thrown so that the catch below returns defaultValue for classes such as
                    // Double.
                    throw new Exception("unsupported type");
                }
                return ret;
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        } catch (Throwable throwable) {
            try {
                CrashReporter.report(throwable);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

        return ret;
    }

    /**
     * Stores value.toString() after encoding, so reads must pass a default of the matching class;
     * true is written as "true" and read back through the Boolean branch. commit() writes
     * synchronously and its boolean result is ignored. A null value makes toString throw, which is
     * printed and nothing is written.
     */
    public static <T> void putSpValue(Context ctx, String spName, String key, T value) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
            sp.edit().putString(key, EncodeUtil.encode(value.toString())).commit();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            try {
                CrashReporter.report(throwable);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    /**
     * Returns false both when the key is absent and when reading the preferences throws, so
     * getSpValue falls back to its default in either case.
     */
    public static boolean hasSpKey(Context ctx, String spName, String key) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
            return sp.contains(key);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return false;
        }
    }

    /**
     * Removes the key with a synchronous commit; ordinary exceptions are dropped without a report,
     * and only other throwables reach CrashReporter.
     */
    public static synchronized void removeSpKey(Context ctx, String spName, String key) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
            sp.edit().remove(key).commit();
        } catch (Exception e) {
        } catch (Throwable throwable) {
            try {
                CrashReporter.report(throwable);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    // Counters are kept per id in a JSON map stored under counterSpKey.
    public static synchronized void incrementCounter(Context ctx, String counterSpKey, String counterId) {
        try {
            Integer counter = 1;
            // The default "" selects the String branch of getSpValue, so the JSON text comes back
            // unconverted; a missing key yields "", which skips parsing.
            String recordStr = getSpValue(ctx, "AUTH_UT_DATA", counterSpKey, "");

            Map<String, Integer> recordMap = null;
            if (!TextUtils.isEmpty(recordStr)) {
                recordMap = JSONUtils.json2MapForStringInteger(recordStr);
            }

            // A known id is bumped; in every other case a new map holding only this id at 1
            // replaces the record, so entries for other ids are dropped. For instance stored
            // {"a":2} becomes {"a":3} after incrementing "a", but {"b":1} after incrementing "b".
            if (recordMap != null && !recordMap.isEmpty() && recordMap.containsKey(counterId)) {
                counter = recordMap.get(counterId) + 1;
            } else {
                recordMap = new HashMap<>();
            }

            recordMap.put(counterId, counter);
            // The whole map is serialised and written back in one putSpValue call, replacing the
            // previous record.
            String tmpVal = (new JSONObject(recordMap)).toString();
            putSpValue(ctx, "AUTH_UT_DATA", counterSpKey, tmpVal);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    /**
     * Returns the stored count for counterId, 0 when there is no record or no entry for the id,
     * and -1 if reading or parsing throws, so callers can tell a failure from a zero count.
     */
    public static synchronized int getCounter(Context ctx, String counterSpKey, String counterId) {
        int ret = 0;
        try {
            String recordStr = getSpValue(ctx, "AUTH_UT_DATA", counterSpKey, "");
            Map<String, Integer> recordMap = null;
            if (!TextUtils.isEmpty(recordStr)) {
                recordMap = JSONUtils.json2MapForStringInteger(recordStr);
            }

            // With stored {"a":3}, id "a" returns 3 and id "b" returns 0.
            return recordMap != null && !recordMap.isEmpty() && recordMap.containsKey(counterId) ? recordMap.get(counterId) : ret;
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return -1;
        }
    }


    /**
     * Despite the set prefix this increments, rather than assigns, the count under
     * "AUTH_LIMIT_SLS_KEY" for the yyyyMMdd id; the six other set*Limit methods do the same with
     * their own keys. Because incrementCounter keeps only the id it was given when that id is new,
     * switching to another id restarts the count at 1.
     */
    public static synchronized void setSlsLimit(Context ctx, String yyyyMMdd) {
        try {
            incrementCounter(ctx, "AUTH_LIMIT_SLS_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    /**
     * Reads the count for the same key and id as setSlsLimit, giving 0 when none is stored and -1
     * on failure, as the other get*Limit methods do for their keys.
     */
    public static synchronized int getSlsLimit(Context ctx, String yyyyMMdd) {
        try {
            return getCounter(ctx, "AUTH_LIMIT_SLS_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return -1;
        }
    }

    public static synchronized void setVendorListLimit(Context ctx, String yyyyMMdd) {
        try {
            incrementCounter(ctx, "AUTH_LIMIT_VENDOR_LIST_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    public static synchronized int getVendorListLimit(Context ctx, String yyyyMMdd) {
        try {
            return getCounter(ctx, "AUTH_LIMIT_VENDOR_LIST_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return -1;
        }
    }

    /**
     * This count under "AUTH_LIMIT_GET_CONFIG_KEY" is separate from the close and limit flags
     * further down, which use their own keys in the same file.
     */
    public static synchronized void setGetConfigLimit(Context ctx, String yyyyMMdd) {
        try {
            incrementCounter(ctx, "AUTH_LIMIT_GET_CONFIG_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    public static synchronized int getGetConfigLimit(Context ctx, String yyyyMMdd) {
        try {
            return getCounter(ctx, "AUTH_LIMIT_GET_CONFIG_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return -1;
        }
    }

    public static synchronized void setAuthTokenLimit(Context ctx, String yyyyMMdd) {
        try {
            incrementCounter(ctx, "AUTH_LIMIT_AUTH_TOKEN_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    public static synchronized int getAuthTokenLimit(Context ctx, String yyyyMMdd) {
        try {
            return getCounter(ctx, "AUTH_LIMIT_AUTH_TOKEN_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return -1;
        }
    }

    public static synchronized void setLoginTokenLimit(Context ctx, String yyyyMMdd) {
        try {
            incrementCounter(ctx, "AUTH_LIMIT_LOGIN_TOKEN_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    public static synchronized int getLoginTokenLimit(Context ctx, String yyyyMMdd) {
        try {
            return getCounter(ctx, "AUTH_LIMIT_LOGIN_TOKEN_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return -1;
        }
    }

    public static synchronized void setLoginPhoneLimit(Context ctx, String yyyyMMdd) {
        try {
            incrementCounter(ctx, "AUTH_LIMIT_LOGIN_PHONE_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    public static synchronized int getLoginPhoneLimit(Context ctx, String yyyyMMdd) {
        try {
            return getCounter(ctx, "AUTH_LIMIT_LOGIN_PHONE_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return -1;
        }
    }

    public static synchronized void setLoginPageLimit(Context ctx, String yyyyMMdd) {
        try {
            incrementCounter(ctx, "AUTH_LIMIT_LOGIN_PAGE_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    public static synchronized int getLoginPageLimit(Context ctx, String yyyyMMdd) {
        try {
            return getCounter(ctx, "AUTH_LIMIT_LOGIN_PAGE_KEY", yyyyMMdd);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return -1;
        }
    }


    /**
     * Stores the raw config text without checking it; getSdkConfig parses it on every read, so
     * text that ConfigRule.fromJson rejects is still written and later read back as null.
     */
    public static synchronized void setSdkConfig(Context ctx, String sdkConfig) {
        try {
            putSpValue(ctx, "AUTH_UT_DATA", "AUTH_SDK_CONFIG_KEY", sdkConfig);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    public static synchronized ConfigRule getSdkConfig(Context ctx) {
        ConfigRule ret = null;

        try {
            String configRuleJsonStr = getSpValue(ctx, "AUTH_UT_DATA", "AUTH_SDK_CONFIG_KEY", "");

            try {
                if (!TextUtils.isEmpty(configRuleJsonStr)) {
                    // An Exception from fromJson is absorbed here and yields null, the same result
                    // as when nothing is stored.
                    ret = ConfigRule.fromJson(configRuleJsonStr);
                }
            } catch (Exception e) {
                ret = null;
            }

            return ret;
        } catch (Throwable throwable) {
            try {
                CrashReporter.report(throwable);
                ret = null;
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return ret;
        }
    }

    /**
     * The boolean is stored as its text, "true" or "false", and read back by getCloseConfigFlag
     * through the Boolean branch of getSpValue.
     */
    public static synchronized void setCloseConfigFlag(Context ctx, boolean closeFlag) {
        try {
            putSpValue(ctx, "AUTH_UT_DATA", "AUTH_FLAG_CLOSE_GET_CONFIG_KEY", closeFlag);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    public static synchronized boolean getCloseConfigFlag(Context ctx) {
        boolean ret = false;

        try {
            // Returns false when the flag was never set; if getSpValue returns null after
            // reporting a throwable, unboxing here throws and the catch below returns false.
            ret = getSpValue(ctx, "AUTH_UT_DATA", "AUTH_FLAG_CLOSE_GET_CONFIG_KEY", false);
            return ret;
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
                ret = false;
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return ret;
        }
    }

    public static synchronized void setLimitConfigFlag(Context ctx, String errLimitFlakeMapJsonStr) {
        try {
            putSpValue(ctx, "AUTH_UT_DATA", "AUTH_FLAG_LIMIT_GET_CONFIG_KEY", errLimitFlakeMapJsonStr);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    /**
     * Returns "" when nothing was stored and null only if a throwable escapes; the text is passed
     * through as stored, without parsing.
     */
    public static synchronized String getLimitConfigFlag(Context ctx) {
        String ret = null;

        try {
            ret = getSpValue(ctx, "AUTH_UT_DATA", "AUTH_FLAG_LIMIT_GET_CONFIG_KEY", "");
            return ret;
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
                ret = null;
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return ret;
        }
    }

    /**
     * App info lives in its own "AUTH_APP_INFO" file, so clearLimits and the "AUTH_UT_DATA" keys
     * never touch it; values are stored as encoded toString() text.
     */
    public static synchronized <T> void setAppInfo(Context ctx, String key, T value) {
        try {
            putSpValue(ctx, "AUTH_APP_INFO", key, value);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    /**
     * The class of defaultValue picks the conversion, so a value stored with a Long must be read
     * with a Long default; a mismatch such as reading "true" with an Integer default returns the
     * default.
     */
    public static synchronized <T> T getAppInfo(Context ctx, String key, T defaultValue) {
        T ret = null;

        try {
            ret = getSpValue(ctx, "AUTH_APP_INFO", key, defaultValue);
            return ret;
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }

            return ret;
        }
    }

    /**
     * Removes the key outright, after which hasSpKey reports false and getAppInfo returns its
     * default.
     */
    public static synchronized void removeAppInfo(Context ctx, String key) {
        try {
            removeSpKey(ctx, "AUTH_APP_INFO", key);
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    /**
     * Overwrites each of the seven limit keys with an encoded empty string instead of removing
     * them, so hasSpKey still reports them present; the SDK config and both flags are left as they
     * are. putSpValue absorbs its own failures, so one failed write does not stop the remaining
     * ones.
     */
    public static synchronized void clearLimits(Context ctx) {
        try {
            putSpValue(ctx, "AUTH_UT_DATA", "AUTH_LIMIT_SLS_KEY", "");
            putSpValue(ctx, "AUTH_UT_DATA", "AUTH_LIMIT_VENDOR_LIST_KEY", "");
            putSpValue(ctx, "AUTH_UT_DATA", "AUTH_LIMIT_GET_CONFIG_KEY", "");
            putSpValue(ctx, "AUTH_UT_DATA", "AUTH_LIMIT_AUTH_TOKEN_KEY", "");
            putSpValue(ctx, "AUTH_UT_DATA", "AUTH_LIMIT_LOGIN_TOKEN_KEY", "");
            putSpValue(ctx, "AUTH_UT_DATA", "AUTH_LIMIT_LOGIN_PHONE_KEY", "");
            putSpValue(ctx, "AUTH_UT_DATA", "AUTH_LIMIT_LOGIN_PAGE_KEY", "");
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }
}
