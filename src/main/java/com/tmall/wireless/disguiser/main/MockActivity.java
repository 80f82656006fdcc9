/*
 * Shows a searchable list of test-case suites fetched from the mock service for the current app
 * key. onCreate builds the layout in code, resolves the app key in parseData, styles the list,
 * starts the background fetch in loadData, and sets up FliggyDarts with app, device and user
 * details. parseData must run before loadData, because requestData formats mAppKey into the
 * request URL. The fetched suites are copied into mCases, the same list object MockAdapter was
 * built with. Typing in the SearchView feeds the adapter's filter, which narrows that list.
 */
package com.tmall.wireless.disguiser.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fliggy.darts.FliggyDarts;
import com.ta.utdid2.device.UTDevice;
import com.taobao.login4android.api.Login;
import com.tmall.wireless.disguiser.R;
import com.tmall.wireless.disguiser.main.bean.TestCase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.intf.Mtop;

public class MockActivity extends Activity {

    public static final  String     PARAM_APP_KEY = "app_key";
    private static final String     REQUEST_URL   = "https://mock-service.example/api/easymock/getTestCaseSuiteList?app_key=%s";
    private              SearchView mSearchView;
    private              ListView   mListView;
    private              MockAdapter mAdapter;
    private              LinearLayout mLayout;
    /**
     * Shared by reference with mAdapter, which reads it directly. It must be filled in place
     * rather than replaced for the adapter to see new data.
     */
    private              List<TestCase> mCases = new ArrayList<>();

    private String mAppKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("EasyMock");
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mLayout = new LinearLayout(this);
        mSearchView = new SearchView(this);
        mListView = new ListView(this);
        mAdapter = new MockAdapter(this, mCases);
        mListView.setAdapter(mAdapter);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundResource(android.R.color.white);
        mLayout.setFocusableInTouchMode(true);
        setContentView(mLayout);

        // setIconified(false) expands the search box so its text field is always visible;
        // clearFocus then drops the focus that the expansion takes.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint("请输入用例集搜索");
        mSearchView.clearFocus();
        // 过滤总开关
        mListView.setTextFilterEnabled(true);
        mLayout.addView(mSearchView);
        mLayout.addView(mListView);
        // Order matters here: parseData sets mAppKey, which the background request in loadData
        // reads.
        parseData();
        initStyle();
        loadData();

        // open FliggyDarts
        openFliggyDarts();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            // 当输入框内容改变的时候回调
            @Override
            public boolean onQueryTextChange(String newText) {
                // 根据输入的内容过滤
                mAdapter.getFilter().filter(newText);
                // Returning false keeps the SearchView's default handling. Filtering runs
                // asynchronously and updates the adapter when it finishes.
                return false;
            }

            // 按下搜索按钮的时候回调
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, since filtering already happens on every text
                // change.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSearchView.setFocusable(true);
        mSearchView.setFocusableInTouchMode(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.disguiser_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void parseData() {

        // Without an intent, mAppKey stays null, and String.format writes it into the request URL
        // as "null".
        if (getIntent() == null) {
            return;
        }

        // 先从Mtop配置里读取appKey
        Mtop mtop       = Mtop.instance("INNER", (Context)null);
        String configAppKey = mtop.getMtopConfig().appKey;
        // A non-empty app key from the Mtop config wins over any intent value.
        if(!TextUtils.isEmpty(configAppKey)){
            mAppKey = configAppKey;
            return;
        }

        // 如果配置里没有，再从intent里取
        mAppKey = getIntent().getStringExtra(MockActivity.PARAM_APP_KEY);
        // Lookup order after the config is: the string extra, then the same-named query parameter
        // of the intent's data URI, then the empty string. Once an intent is present, mAppKey is
        // therefore never null.
        if (TextUtils.isEmpty(mAppKey) && getIntent().getData() != null) {
            mAppKey = getIntent().getData().getQueryParameter(PARAM_APP_KEY);
        }
        if (TextUtils.isEmpty(mAppKey)) {
            mAppKey = "";
        }
    }

    private void initStyle() {
        //背景色
        mListView.setBackgroundColor(Color.parseColor("#eeeeee"));
        //空列表文案
        TextView emptyView = new TextView(this);
        emptyView.setText("暂无数据,请稍后重试");
        emptyView.setGravity(Gravity.CENTER);
        mListView.setEmptyView(emptyView);

    }

    //加载数据
    private void loadData() {
        new AsyncTask<Void, Void, List<TestCase>>() {
            @Override
            protected List<TestCase> doInBackground(Void... voids) {
                // A network failure yields "[]". That is not a JSON object, so parsing ends in the
                // catch and null is returned.
                String content = requestData();
                try {
                    JSONObject json = JSON.parseObject(content);
                    // Only errCode 0 counts as success. A missing errCode makes getInteger return
                    // null, and unboxing it throws, which also lands in the catch.
                    if (json.getInteger("errCode") == 0) {
                        String data = json.getString("model");
                        List<TestCase> testCases = JSON.parseArray(data, TestCase.class);
                        // An empty or missing suite list is treated like a failure and returns
                        // null.
                        if (testCases != null && testCases.size() > 0) {
                            return testCases;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<TestCase> testCases) {
                super.onPostExecute(testCases);
                // On null the old rows are kept, so a failed reload does not wipe what is already
                // shown; on the first load mCases simply stays empty.
                if (testCases != null) {
                    mCases.clear();
                    // mCases is changed in place because the adapter holds this same list object.
                    mCases.addAll(testCases);
                }
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private String requestData() {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            // mAppKey is inserted unencoded. An empty key still sends the request, with an empty
            // app_key.
            URL url = new URL(String.format(REQUEST_URL, mAppKey));
            urlConnection = (HttpURLConnection)url.openConnection();

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder response = new StringBuilder();

            String output;
            while((output = reader.readLine()) != null) {
                response.append(output);
            }

            return response.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // Failure marker, handled by the parse in loadData as a failed load.
            return "[]";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * open FliggyDarts
     */
    private void openFliggyDarts() {
        // Setup is best effort. Any Exception or other Throwable is swallowed, so the activity
        // still opens if any step fails.
        try {
            // Supplies versionName for setAppVersion. If this lookup fails, none of the setters
            // below run.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            FliggyDarts.getInstance(this).openVerify(true, "FliggyDarts");
            FliggyDarts.getInstance(this).setAppID("YOUR_APP_ID");
            FliggyDarts.getInstance(this).setUtDid(UTDevice.getUtdid(this));
            FliggyDarts.getInstance(this).setAppVersion(packageInfo.versionName);
            FliggyDarts.getInstance(this).setUserID(Login.getUserId());
            FliggyDarts.getInstance(this).setUserNick(Login.getNick());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
    }

}
