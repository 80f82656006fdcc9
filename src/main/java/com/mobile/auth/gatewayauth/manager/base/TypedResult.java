/*
 * Wraps a value of type T with a code and an expiry time, and converts itself to and from
 * JSONObject. Every field accessor is synchronized, and the builder constructor goes through those
 * setters, so the instance lock guards all three fields. toJson2 lets JSONUtils write the object,
 * then replaces the value entry when T is a Jsoner or is classed by JSONUtils as an original
 * boolean, char, number or string. fromJson2 reverses this, using a JsonType to create T when
 * JSONUtils.fromJson puts anything into the field list it is given.
 */
package com.mobile.auth.gatewayauth.manager.base;

import com.nirvana.tools.jsoner.JSONUtils;
import com.nirvana.tools.jsoner.JsonType;
import com.nirvana.tools.jsoner.Jsoner;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.mobile.auth.gatewayauth.CrashReporter;

/**
 * 带类型的缓存封装类
 */
public class TypedResult<T> implements Serializable {
    private String code;
    private T value;
    private long expiredTime;


    /**
     * Leaves code and value null and expiredTime 0; fromJson2 starts from this state before
     * JSONUtils fills the fields.
     */
    public TypedResult(){}

    /**
     * Assigns through the synchronized setters rather than writing the fields directly.
     */
    private TypedResult(TypedResultBuilder<T> builder) {
        setCode(builder.code);
        setValue(builder.value);
        setExpiredTime(builder.expiredTime);
    }

    public synchronized void setExpiredTime(long expiredTime) {
        try {
            this.expiredTime = expiredTime;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
    }

    public synchronized void setValue(T value) {
        try {
            this.value = value;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
    }

    public synchronized void setCode(String code) {
        try {
            this.code = code;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
    }


    public synchronized String getCode() {
        try {
            return code;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
        return null;
    }

    public synchronized long getExpiredTime() {
        try {
            return expiredTime;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
        // The -1 fallback marks a caught failure; an unset or cleared expiry reads as 0.
        return -1;
    }


    public synchronized T getValue() {
        try {
            return value;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
        return null;
    }

    /**
     * Restores the no-arg constructor state in one synchronized step.
     */
    public synchronized void clear(){

        try {
            code = null;
            value = null;
            expiredTime = 0;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
    }


    /**
     * Returns a raw TypedResultBuilder, so T is unbound and assigning the built result to a typed
     * variable is unchecked.
     */
    public static TypedResultBuilder newBuilder(){
        try {
            return new TypedResultBuilder();
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
        return null;
    }

    /**
     * Collects code, value and expiry. The private TypedResult constructor copies these
     * references, so reusing the builder leaves earlier results unchanged.
     */
    public static final class TypedResultBuilder<T> {
        private String code;
        private T value;
        private long expiredTime;

        private TypedResultBuilder() {
        }

        public TypedResultBuilder withExpiredTime(long expiredTime) {
            try {
                this.expiredTime = expiredTime;
                return this;
            } catch (Throwable t) {
                try {
                    CrashReporter.report(t);
                } catch (Throwable t2) {
                    CrashReporter.report(t2);
                }
            }
            return null;
        }

        public TypedResultBuilder withValue(T value) {
            try {
                this.value = value;
                return this;
            } catch (Throwable t) {
                try {
                    CrashReporter.report(t);
                } catch (Throwable t2) {
                    CrashReporter.report(t2);
                }
            }
            return null;
        }

        public TypedResultBuilder withCode(String code) {
            try {
                this.code = code;
                return this;
            } catch (Throwable t) {
                try {
                    CrashReporter.report(t);
                } catch (Throwable t2) {
                    CrashReporter.report(t2);
                }
            }
            return null;
        }

        /**
         * Raw-typed like newBuilder, so the value type is not checked at compile time.
         */
        public TypedResult build() {
            try {
                return new TypedResult(this);
            } catch (Throwable t) {
                try {
                    CrashReporter.report(t);
                } catch (Throwable t2) {
                    CrashReporter.report(t2);
                }
            }
            return null;
        }
    }


    public synchronized JSONObject toJson2(){

        try {
            // The empty field list passed to JSONUtils is not read again in this method.
            JSONObject jObj = JSONUtils.toJson(this, new ArrayList<Field>());
            try {
                // A null value has no class to inspect, so jObj is returned as JSONUtils wrote it.
                if (value == null) {
                    // Example: with value null, only what JSONUtils wrote is returned.
                    return jObj;
                }
                Class valueClazz = value.getClass();
                Object valueObj = value;
                // A Jsoner value supplies its own JSONObject, which overwrites whatever JSONUtils
                // wrote under "value".
                if(value instanceof Jsoner){
                    valueObj = ((Jsoner)value).toJson();
                }else if(JSONUtils.isOriginalBoolean(valueClazz)
                        || JSONUtils.isOriginalChar(valueClazz)
                        || JSONUtils.isOriginalNumber(valueClazz)
                        || JSONUtils.isOriginalString(valueClazz)) {
                    // 基本类型值原样写入
                } else {
                    // For any other type, the "value" entry stays exactly as JSONUtils produced
                    // it.
                    return jObj;
                }
                // Example: an Integer 5 is put as "value": 5, and a Jsoner is put as the object
                // its toJson returned.
                jObj.put("value",valueObj);
            } catch (JSONException e) {
                // A failed put is only printed; jObj is still returned below, without the replaced
                // value.
                e.printStackTrace();
            }
            return jObj;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
        return null;
    }

    /**
     * Restores a TypedResult that toJson2 wrote. JSONUtils fills what it can first, and T is
     * created through type only when JSONUtils adds entries to baseTypeInvalid.
     */
    public static <T> TypedResult<T> fromJson2(JSONObject jObj, JsonType<T> type) {
        try {
            TypedResult<T> typedResult = new TypedResult<T>();

            List<Field> baseTypeInvalid = new ArrayList<Field>();
            JSONUtils.fromJson(jObj, typedResult, baseTypeInvalid);

            // With an empty list, value stays as JSONUtils.fromJson set it, and type is never
            // used.
            if(baseTypeInvalid.size() > 0) {
                // The new instance is both the object to fill and the sample whose class decides
                // which branch reads "value".
                T valueClass = type.newInstance();

                if(valueClass instanceof Jsoner) {
                    // optJSONObject returns null when "value" is missing or is not an object, and
                    // that null is passed to the Jsoner's fromJson.
                    JSONObject vObj = jObj.optJSONObject("value");
                    ((Jsoner)valueClass).fromJson(vObj);
                    typedResult.setValue(valueClass);
                }else if(JSONUtils.isOriginalBoolean(valueClass.getClass())
                        || JSONUtils.isOriginalChar(valueClass.getClass())
                        || JSONUtils.isOriginalNumber(valueClass.getClass())
                        || JSONUtils.isOriginalString(valueClass.getClass())){
                    // The raw value from opt, or null when it is absent, is cast to T with no
                    // runtime check, because T is erased.
                    typedResult.setValue((T) jObj.opt("value"));
                }
            }
            // If neither branch matched, value keeps whatever JSONUtils.fromJson set.
            return typedResult;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
        return null;
    }
}
