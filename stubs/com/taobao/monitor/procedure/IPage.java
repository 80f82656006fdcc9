// Stand-in for the APM SDK's page type: a page whose load is traced.
package com.taobao.monitor.procedure;

public interface IPage {
}
