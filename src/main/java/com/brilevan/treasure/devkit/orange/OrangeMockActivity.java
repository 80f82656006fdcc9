/*
 * Screen for overriding config values and reading them back. It needs
 * TaoLiveMockOrangeServiceProxy to exist already; without it the page shows only a failure toast
 * and the buttons get no listeners. The mock button stores a namespace, key and value override in
 * the proxy. The query button reads the value through OrangeConfig and shows it in both the value
 * field and the result view.
 */
package com.brilevan.treasure.devkit.orange;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilevan.treasure.R;
import com.taobao.orange.OrangeConfig;

import app.boot.ToastUtils;

public class OrangeMockActivity  extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_devkit_activity_mock_orange);

        // The instance is set only in the proxy's constructor, so null means the hook has not yet
        // replaced the remote service, for example when this screen opens before the timer has
        // found it.
        if (TaoLiveMockOrangeServiceProxy.getInstance() == null) {
            ToastUtils.showToast(this, "hook orange fail...");
            return;
        }

        Button applyMockBtn = findViewById(R.id.do_mock);
        Button queryBtn = findViewById(R.id.query);
        EditText nameSpaceEditText = findViewById(R.id.et_mock_config_namespace);
        EditText keyEditText = findViewById(R.id.et_mock_config_key);
        EditText valueEditText = findViewById(R.id.et_mock_config_value);
        TextView resultTV = findViewById(R.id.query_result);

        applyMockBtn.setOnClickListener(v -> applyMock(resultTV,  nameSpaceEditText,  keyEditText,  valueEditText, v));
        queryBtn.setOnClickListener(v -> queryConfig(resultTV, valueEditText,nameSpaceEditText,keyEditText, v));
    }

    private void applyMock(TextView resultTV, EditText nameSpaceEditText, EditText keyEditText, EditText valueEditText, View v) {
        resultTV.setText("");
        String nameSpace = nameSpaceEditText.getText().toString();
        String key = keyEditText.getText().toString();
        String value = valueEditText.getText().toString();
        // All three fields must be non-empty; addMockConfig would ignore empty input as well, but
        // this check gives the user a toast instead.
        if (TextUtils.isEmpty(nameSpace) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            ToastUtils.showToast(this, "检查一下参数，有空选项哦");
        } else {
            TaoLiveMockOrangeServiceProxy.getInstance().addMockConfig(nameSpace, key, value);
            ToastUtils.showToast(this, "mock success!");
        }
    }

    private void queryConfig(TextView resultTV, EditText valueEditText, EditText nameSpaceEditText, EditText keyEditText, View v) {
        resultTV.setText("");
        // The value field is cleared first so that after a query it holds the fetched value, ready
        // to be edited and applied as a mock for the same key.
        valueEditText.setText("");
        String nameSpace = nameSpaceEditText.getText().toString();
        String key = keyEditText.getText().toString();
        if (!TextUtils.isEmpty(nameSpace) && !TextUtils.isEmpty(key)) {
            // Empty string is the default, so a missing key and a key set to an empty value both
            // give the no-result toast and leave both fields empty.
            String value = OrangeConfig.getInstance().getConfig(nameSpace, key, "");
            if (TextUtils.isEmpty(value)) {
                ToastUtils.showToast(this, "query无结果");
            }
            valueEditText.setText(value);
            resultTV.setText(value);
        }
    }
}
