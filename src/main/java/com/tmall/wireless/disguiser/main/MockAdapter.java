/*
 * Adapts a list of test-case suites to a ListView and supports text filtering over it. Each row
 * shows the suite name and a count line, and tapping a row opens MockCaseActivity with that
 * suite's id. data is the list currently shown and backData is the full list. Both start as the
 * caller's list object; MyFilter builds a filtered list from backData and swaps it into data.
 */
package com.tmall.wireless.disguiser.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmall.wireless.disguiser.main.bean.TestCase;

import java.util.ArrayList;
import java.util.List;

public class MockAdapter extends BaseAdapter implements Filterable {

    /**
     * The rows currently displayed. publishResults replaces this with either backData or a new
     * filtered list.
     */
    List<TestCase> data;
    /**
     * The full list the filter searches. Since it is the caller's list object, any later in-place
     * changes the caller makes are visible here.
     */
    List<TestCase> backData;

    Context    context;
    MyFilter mFilter;

    public MockAdapter(Context context, List<TestCase> data) {
        this.context = context;
        this.data = data;
        backData = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TestCase getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        //最外层容器
        LinearLayout itemLayout = new LinearLayout(parent.getContext());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        itemLayout.setPadding(30, 30, 30, 30);

        final TestCase item = getItem(position);
        TextView title = new TextView(parent.getContext());
        title.setTextColor(Color.parseColor("#000000"));
        title.setTextSize(20);
        TextView desc = new TextView(parent.getContext());
        desc.setTextColor(Color.parseColor("#666666"));
        desc.setTextSize(14);

        if (!TextUtils.isEmpty(item.name)) {
            title.setText(item.name);
        }
        desc.setText("共" + item.c + "条用例");

        itemLayout.addView(title);
        desc.setPadding(0, 12, 0, 0);
        itemLayout.addView(desc);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MockCaseActivity.class);
                // Only the suite's id travels with the intent, under the key "id".
                intent.putExtra("id", item.id);
                context.startActivity(intent);
            }
        });
        return itemLayout;
    }

    @Override
    public Filter getFilter() {

        // Created lazily once and then reused, so later filter calls go through the same Filter
        // instance.
        if (mFilter == null) {
            mFilter = new MyFilter();
        }
        return mFilter;
    }

    class MyFilter extends Filter {

        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            List<TestCase> newValues;

            // An empty query restores the full list by sharing backData itself rather than copying
            // it.
            if (TextUtils.isEmpty(prefix)) {
                newValues = backData;
            } else {
                newValues = new ArrayList<TestCase>();
                for (TestCase value : backData) {  //这里用backdata来实现对数据源的全局搜索
                    // Matching is a case-sensitive substring test on the name (skipped when the
                    // name is null) or on c. For example, the query "Pay" matches the name
                    // "PayFlow" but not "payflow".
                    if ((value.name != null && value.name.contains(prefix)) || value.c.contains(prefix)) {
                        newValues.add(value);
                    }

                }
            }

            results.values = newValues;
            results.count = newValues.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the main thread after filtering, and data now points at the result
            // list.
            data = (List<TestCase>)results.values;

            // An empty result invalidates the data set instead of only notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
