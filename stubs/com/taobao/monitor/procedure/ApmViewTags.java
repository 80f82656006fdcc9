// Stand-in for the APM SDK's view tag keys: views tagged with these keys are read by the visibility
// walk (a "valid_view"/"invalid_view" token, a nested page root, a view measured on its own).
package com.taobao.monitor.procedure;

import com.brilevan.treasure.R;

public class ApmViewTags {
    public static final int APM_VIEW_TOKEN = com.taobao.android.applicationmonitor.monitor.R.id.apm_view_token;
    public static final int APM_PAGE_ROOT_VIEW = R.id.apm_page_root_view;
    public static final int VIEW_MANUAL_CALCULATE = com.taobao.android.applicationmonitor.monitor.R.id.view_manual_calculate;
}
