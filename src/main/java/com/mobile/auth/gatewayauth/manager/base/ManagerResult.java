/*
 * Carries the outcome of a manager call: a code and message, an optional result string, a failure
 * string, an inner string, a cache flag and an expiry time. Instances come from
 * ManagerResultBuilder, whose with* methods fill a mutable holder that build() passes to the
 * private constructor. create() is the shortcut for a result with only a code, a message and both
 * derived strings. After construction, only result and expiredTime can change. Each public method
 * catches any Throwable, reports it to CrashReporter, and then returns a fallback (null, false or
 * -1) instead of throwing.
 */
package com.mobile.auth.gatewayauth.manager.base;

import com.nirvana.tools.jsoner.JSONUtils;

import com.mobile.auth.gatewayauth.CrashReporter;
import com.mobile.auth.gatewayauth.utils.KeyUtils;

/**
 *  响应对象
 */
public class ManagerResult {
    private String code;
    private String msg;
    private String result;
    private String failRet;//错误串
    private boolean cache;
    private long expiredTime;
    private String innerRet;



    /**
     * Copies all seven builder fields one to one; the constructor is private, so build() is the
     * way to get an instance.
     */
    private ManagerResult(ManagerResultBuilder builder) {
        code = builder.code;
        msg = builder.msg;
        result = builder.result;
        failRet = builder.failRet;
        cache = builder.cache;
        expiredTime = builder.expiredTime;
        innerRet = builder.innerRet;
    }


    /**
     * This is one of two mutators; code, msg, failRet, innerRet and cache stay as built.
     */
    public void setExpiredTime(long expiredTime) {
        try {
            this.expiredTime = expiredTime;
        } catch (Throwable t) {
            // If reporting the first Throwable throws too, that second Throwable is reported once
            // more, and a failure at that point propagates to the caller.
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
    }

    /**
     * Stores the given string as is, including null; getResult returns it unchanged.
     */
    public void setResult(String result) {
        try {
            this.result = result;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
    }

    /**
     * The new builder starts at Java defaults: null strings, cache false, expiredTime 0. It
     * returns null only if construction threw.
     */
    public static ManagerResultBuilder newBuilder(){
        try {
            return new ManagerResultBuilder();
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
     * failRet and innerRet both get deriveKey(code, msg) with the same arguments. result stays
     * null, cache false and expiredTime 0.
     */
    public static ManagerResult create(String code, String msg){
        try {
            // Each with* call returns null after a caught failure, so the next link in the chain
            // would throw NullPointerException, which the catch below reports before create
            // returns null.
            return ManagerResult.newBuilder()
                    .withFailRet(KeyUtils.deriveKey(code,msg))
                    .withInnerRet(KeyUtils.deriveKey(code,msg))
                    .withCode(code)
                    .withMsg(msg)
                    .build();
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
     * A mutable, unsynchronized holder that mirrors ManagerResult's seven fields. The constructor
     * copies the values, so with* calls made after build() do not change results already built.
     */
    public static final class ManagerResultBuilder {
        private String code;
        private String msg;
        private String result;
        private String failRet;
        private boolean cache;
        private long expiredTime;
        private String innerRet;

        private ManagerResultBuilder() {
        }

        public ManagerResultBuilder withExpiredTime(long expiredTime) {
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
            // This fallback is reached only after a caught Throwable; the with* setters below
            // follow the same pattern.
            return null;
        }

        public ManagerResultBuilder withCode(String code) {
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

        public ManagerResultBuilder withCache(boolean isCache) {
            try {
                this.cache = isCache;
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
         * Can be called more than once; each call makes a separate ManagerResult from the
         * builder's current fields.
         */
        public ManagerResult build() {
            try {
                return new ManagerResult(this);
            } catch (Throwable t) {
                try {
                    CrashReporter.report(t);
                } catch (Throwable t2) {
                    CrashReporter.report(t2);
                }
            }
            return null;
        }

        public ManagerResultBuilder withMsg(String msg) {
            try {
                this.msg = msg;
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

        public ManagerResultBuilder withFailRet(String failRet) {
            try {
                this.failRet = failRet;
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

        public ManagerResultBuilder withResult(String result) {
            try {
                this.result = result;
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

        public ManagerResultBuilder withInnerRet(String innerRet) {
            try {
                this.innerRet = innerRet;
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
    }




    public String getCode() {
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

    public String getResult() {
        try {
            return result;


        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
        return null;
    }


    public String getMsg() {
        try {
            return msg;


        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
        return null;
    }

    public boolean isCache() {
        try {
            return cache;


        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
        return false;
    }


    /**
     * The -1 fallback is separate from the built default of 0, which is what an expiry never set
     * through withExpiredTime or setExpiredTime reads as.
     */
    public long getExpiredTime() {
        try {
            return expiredTime;
        } catch (Throwable t) {
            try {
                CrashReporter.report(t);
            } catch (Throwable t2) {
                CrashReporter.report(t2);
            }
        }
        return -1;
    }


    public String getFailRet() {
        try {
            return failRet;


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
     * Hands this object to JSONUtils.toJson with a null second argument, then turns the returned
     * JSON into a string; returns null if either step throws.
     */
    public String toJsonString(){
        try {
            return JSONUtils.toJson(this, null).toString();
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
     * Prints all seven fields, including innerRet, which has no getter. Null strings appear as
     * text, for example code='null'.
     */
    @Override
    public String toString() {
        try {
            return "ManagerResult{" +
                    "code='" + code + '\'' +
                    ", msg='" + msg + '\'' +
                    ", result='" + result + '\'' +
                    ", failRet='" + failRet + '\'' +
                    ", isCache=" + cache +
                    ", expiredTime=" + expiredTime +
                    ", innerRet='" + innerRet + '\'' +
                    '}';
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
