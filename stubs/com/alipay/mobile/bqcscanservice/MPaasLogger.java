// Stand-in for the scan SDK's trace logger hook.
package com.alipay.mobile.bqcscanservice;

public class MPaasLogger {

    public interface BqcLogger {
        void i(String tag, StringBuilder msg);

        void d(String tag, StringBuilder msg);

        void v(String tag, StringBuilder msg);

        void w(String tag, StringBuilder msg);

        void e(String tag, StringBuilder msg);

        void e(String tag, StringBuilder msg, Throwable t);

        boolean checkStringBuilderValid(StringBuilder msg);

        StringBuilder getLocalStringBuilder();

        boolean isDebuggable();
    }
}
