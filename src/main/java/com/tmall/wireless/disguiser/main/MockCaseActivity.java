/*
 * Builds its list view in code and fetches the suite's cases in a background task. It then fills
 * the row names on the main thread and restores ticks from the id set saved in preferences. A
 * click hands the row's new check state to select. select keeps the preference file in step: the
 * id set, plus one JSON configuration per ticked case. Errors and empty results show as text in
 * the empty view.
 */
package com.tmall.wireless.disguiser.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.main.bean.TestCase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the cases of one suite (extra "id") from the server. Ticking a case stores it as a selected
 * mock configuration, which MockInterceptor then answers from; unticking removes it.
 */
public class MockCaseActivity extends Activity {
    /**
     * Filled once by the background task and read by index in step with mNames, so list position i
     * is case i.
     */
    private final List<TestCase> mCases = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();
    private ListView mListView;
    private TextView mEmptyView;
    private ArrayAdapter<String> mAdapter;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("EasyMock");
        mPrefs = getSharedPreferences(DisguiserMacros.PREFS_DISGUISER_FILE_NAME, Context.MODE_PRIVATE);
        mListView = new ListView(this);
        // In multiple choice mode the list flips a row's check before calling the click listener,
        // so isItemChecked there already gives the new state.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mNames);
        mListView.setAdapter(mAdapter);
        mEmptyView = new TextView(this);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText("Loading...");
        // The list hides itself and shows this view while the adapter is empty; the view must
        // still be added to the layout below.
        mListView.setEmptyView(mEmptyView);
        FrameLayout root = new FrameLayout(this);
        root.addView(mListView);
        root.addView(mEmptyView);
        setContentView(root);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(mCases.get(position), mListView.isItemChecked(position));
            }
        });
        loadData(getIntent().getStringExtra("id"));
    }

    private void loadData(final String suiteId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JSONObject json = null;
                try {
                    // A failed fetch or malformed text leaves json null or throws, and both end in
                    // the error branch.
                    json = JSON.parseObject(DGDataManager.getData(DGDataManager.getBaseUrl()
                            + "/api/easymock/getTestCaseList?suiteId=" + Uri.encode(suiteId)));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Only errCode 0 counts as success; otherwise the server's errMsg is shown, or a
                // retry hint when there is none.
                if (json == null || json.getInteger("errCode") == null || json.getInteger("errCode") != 0) {
                    return json != null && json.getString("errMsg") != null ? json.getString("errMsg") : "No cases, please retry later";
                }
                List<TestCase> cases = JSON.parseArray(json.getString("model"), TestCase.class);
                if (cases != null) {
                    mCases.addAll(cases);
                }
                // Null means success; any string becomes the empty view's text.
                return mCases.isEmpty() ? "No cases in this suite" : null;
            }

            @Override
            protected void onPostExecute(String error) {
                Set<String> selected = mPrefs.getStringSet(DisguiserMacros.KEY_MOCK_CONFIGURATIONS_SELECTED_ID, new HashSet<String>());
                for (int i = 0; i < mCases.size(); i++) {
                    TestCase item = mCases.get(i);
                    // Each row has two lines, the name and then the api; a missing name puts the
                    // api on both lines.
                    mNames.add((item.name != null ? item.name : item.api) + "\n" + item.api);
                    mListView.setItemChecked(i, selected.contains(item.id));
                }
                mAdapter.notifyDataSetChanged();
                // The error text only shows while the list is empty, and mCases stays empty on
                // every error path.
                if (error != null) {
                    mEmptyView.setText(error);
                }
            }
        }.execute();
    }

    private void select(TestCase item, boolean checked) {
        // A copy, because the set returned by getStringSet must not be modified in place.
        Set<String> selected = new HashSet<>(mPrefs.getStringSet(DisguiserMacros.KEY_MOCK_CONFIGURATIONS_SELECTED_ID, new HashSet<String>()));
        SharedPreferences.Editor editor = mPrefs.edit();
        if (checked) {
            JSONObject config = new JSONObject();
            config.put("id", item.id);
            config.put("api", item.api);
            config.put("parameters", item.parameters);
            config.put("mock_body", item.mock_body);
            config.put("response_status", item.response_status);
            config.put("response_header", item.response_header);
            selected.add(item.id);
            // The configuration is stored with the case id itself as its key, so the saved id set
            // lists the keys that hold configurations.
            editor.putString(item.id, config.toJSONString());
            // Only ticking changes the current case id; unticking leaves it as it was.
            GlobalFlags.setCurrentCaseId(item.id);
        } else {
            selected.remove(item.id);
            editor.remove(item.id);
        }
        // The id set and the per-case entry go out in one apply, so they change together.
        editor.putStringSet(DisguiserMacros.KEY_MOCK_CONFIGURATIONS_SELECTED_ID, selected).apply();
    }
}
