// Stand-in for the sign-in SDK's protocol text: the agreement line under the login button, with
// the carrier protocol when one is named.
package com.ali.user.mobile.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ali.user.mobile.base.ui.BaseActivity;
import com.ali.user.mobile.ui.ext.R;

public class ProtocolHelper {

    public static class ProtocolModel {
        public String protocolTitle;
        public String protocolNames;
        public String protocolUrls;
    }

    public static void setCheckBox(CheckBox checkBox, String page, boolean checkBoxSwitch, boolean checked) {
        if (checkBox == null) {
            return;
        }
        checkBox.setVisibility(checkBoxSwitch ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checked);
    }

    public static ProtocolModel getProtocolModel(Activity activity, String names, String urls) {
        ProtocolModel model = new ProtocolModel();
        model.protocolTitle = activity == null ? "" : activity.getString(R.string.aliuser_protocol_tips);
        model.protocolNames = names;
        model.protocolUrls = urls;
        return model;
    }

    public static void generateProtocol(ProtocolModel model, BaseActivity activity, TextView textView, String page, boolean dark) {
        if (textView == null || model == null) {
            return;
        }
        String text = model.protocolTitle;
        if (!TextUtils.isEmpty(model.protocolNames)) {
            text = text + " " + model.protocolNames;
        }
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }
}
