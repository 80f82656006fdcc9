/*
 * Handles a deep link that sets up network mocking and then opens a target page. onCreate
 * registers one ProxyInterceptor with InterceptorManager before it calls handleIntent, so the
 * interceptor is in place before any navigation starts. handleIntent acts only on links whose path
 * has a "doMock" segment. It copies query values into fields and GlobalFlags, may fire a
 * preparatory request on a background thread, and queues batch replay ids. It then builds a
 * per-API map of remote mock URLs and either opens mockUrl or reports that mockUrl is missing.
 */
package com.tmall.wireless.disguiser.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import anet.channel.util.StringUtils;

import anetwork.channel.degrade.DegradableNetwork;
import anetwork.channel.entity.RequestImpl;
import anetwork.channel.interceptor.InterceptorManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.nav.Nav;
import com.tmall.wireless.disguiser.R;
import com.tmall.wireless.disguiser.interceptors.ProxyInterceptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferActivity extends Activity {

    private LinearLayout mLayout;
    private TextView textView;
    /**
     * Each of these fields holds one query parameter of the handled link; it becomes an empty
     * string when the parameter is absent, because every read passes "" as its fallback.
     */
    private String mockUrl;
    private String mockHeader;
    private String mockApi;
    private String mockId;
    private String preUrl;
    private String remoteUrl;
    private String remoteParams;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("EasyMock");
        mLayout = new LinearLayout(this);

        setContentView(R.layout.register);
        textView = (TextView) findViewById(R.id.registerrMessage);
        boolean exist = false;
        // Scans the whole interceptor chain for an instance whose exact class is ProxyInterceptor;
        // a subclass would not count as present.
        int n = InterceptorManager.getSize();
        for (int i = 0; i < n; i++) {
            if (InterceptorManager.getInterceptor(i).getClass()
                    == ProxyInterceptor.class) {
                exist = true;
                break;
            }
        }
        // Adding only when absent keeps repeated launches of this activity from stacking several
        // proxies; the application context is passed so the interceptor holds no reference to this
        // activity.
        if (!exist) {
            InterceptorManager.addInterceptor(new ProxyInterceptor(getApplication().getApplicationContext()));
        }
        handleIntent();
    }

    private void handleIntent() {
        // A launch without a data URI, or with an empty path, leaves the register layout on screen
        // and does nothing else.
        if (this.getIntent() == null || this.getIntent().getData() == null) {
            return;
        }
        Intent intent = this.getIntent();
        List<String> segments = intent.getData().getPathSegments();
        if (segments == null || segments.isEmpty()) {
            return;
        }
        // 只处理路径中包含 doMock 的请求
        if (segments.contains("doMock")) {
            mockUrl = DGNavigatorUtils.getQueryParameter(intent, "mockUrl", "");
            mockHeader = DGNavigatorUtils.getQueryParameter(intent, "mockHeader", "");
            mockApi = DGNavigatorUtils.getQueryParameter(intent, "mockApi", "");
            mockId = DGNavigatorUtils.getQueryParameter(intent, "mockId", "");
            preUrl = DGNavigatorUtils.getQueryParameter(intent, "preUrl", "");
            String mockIds = DGNavigatorUtils.getQueryParameter(intent, "mockIds", "");
            remoteUrl = DGNavigatorUtils.getQueryParameter(intent, "remoteUrl", "");
            remoteParams = DGNavigatorUtils.getQueryParameter(intent, "remoteParams", "");

            GlobalFlags.setNeedHeader(mockHeader);
            GlobalFlags.setNeedMockApi(mockApi);
            GlobalFlags.setMockId(mockId);
            GlobalFlags.setRemoteUrl(remoteUrl);
            //如果有preUrl，先在后台线程执行预处理，再回调页面start
            if (StringUtils.isNotBlank(preUrl)) {
                DegradableNetwork degradableNetwork = new DegradableNetwork(getApplicationContext());
                String requestUrl = preUrl + "&userid=" + GlobalFlags.getUserId();
                // The request runs on a new thread, and its response is not kept.
                new Thread(() -> degradableNetwork.syncSend(new RequestImpl(requestUrl), null)).start();
            }
            //判断是需要批量需要回放数据的API，
            if (StringUtils.isNotBlank(mockIds)) {
                DGDataManager.batchQueryByMockIds(mockIds);
            }
            // 需要对探测API去指定地址请求最新的mock数据
            if (StringUtils.isNotBlank(remoteUrl) && StringUtils.isNotBlank(remoteParams)) {
                Map<String, JSONObject> apiMap = new HashMap<>();
                JSONArray jsonArray = JSON.parseArray(remoteParams);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject remoteJson = new JSONObject();
                    remoteJson.put("mockApi", jsonArray.getJSONObject(i).getString("mockApi"));
                    if (remoteUrl.contains("?")) {
                        remoteJson.put("remoteUrl", remoteUrl + "&" + jsonArray.getJSONObject(i).getString("params"));
                    } else {
                        remoteJson.put("remoteUrl", remoteUrl + "?" + jsonArray.getJSONObject(i).getString("params"));
                    }
                    apiMap.put(jsonArray.getJSONObject(i).getString("mockApi"), remoteJson);
                    GlobalFlags.setMockApiMap(apiMap);
                }
            }
            if (StringUtils.isNotBlank(mockUrl)) {
                // When a preparatory request was started, the calling thread sleeps one second
                // before navigating, which gives that request time to run first.
                if (StringUtils.isNotBlank(preUrl)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                textView.setText("跳转中。。。");
                // Navigation goes through the application context rather than this activity.
                Nav.from(getApplication().getApplicationContext()).toUri(mockUrl);
            } else {
                textView.setText("mockUrl 不能为空");
                textView.setTextColor(Color.RED);
                // With no mockUrl, the activity shows the error in red and then closes.
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
