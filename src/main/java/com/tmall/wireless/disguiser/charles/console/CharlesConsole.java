/*
 * Shows captured network calls in a floating overlay window, with the newest first. setValue packs
 * a NetApi and a NetParameter into a Message for the handler. On REFRESH_REQUEST the handler adds
 * requests that pass the filter; on REFRESH_RESPONSE it copies the response text into the existing
 * entry. setContext must run before show or setValue, since it supplies the context and creates
 * networkMap and networkList. Clicking an entry hands its NetParameter to the CharlesCallBack, and
 * the filter field opens a CharlesFilterConsole whose result clears the list and becomes the new
 * URL filter.
 */
package com.tmall.wireless.disguiser.charles.console;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tmall.wireless.disguiser.R;
import com.tmall.wireless.disguiser.charles.model.NetApi;
import com.tmall.wireless.disguiser.charles.model.NetParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CharlesConsole implements IEventConsole {

    private WindowManager windowManager = null;

    private View consoleContainer = null;
    //调试日志列表
    private ListView lvApi;
    //消息回调
    private CharlesCallBack callback = null;

    private boolean isShow = false;

    private Context mContext = null;

    /**
     * Maps each listed NetApi to its request and response data. Every key added here is also
     * inserted into networkList, and the clear button empties both together.
     */
    private HashMap<NetApi, NetParameter> networkMap = null;

    /**
     * Display order for the adapter, with the newest request at index 0.
     */
    private List<NetApi> networkList = null;

    /**
     * Holds the URL substring filter that isUrl applies to incoming requests.
     */
    private EditText editSpilt;

    /**
     * Message codes for setValue: 1 adds a new request entry, 2 updates an existing entry's
     * response text.
     */
    public static final int REFRESH_REQUEST = 1;
    public static final int REFRESH_RESPONSE = 2;

    @Override
    public boolean isShowing() {
        return false;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case REFRESH_REQUEST:
                    if (null == lvApi) { // 判断避免未调用show之前，调用setValue闪退
                        return;
                    }

                    Bundle bundle = msg.getData();
                    NetApi apiUrl = (NetApi) bundle.getSerializable("key");
                    NetParameter response = (NetParameter) bundle.getSerializable("val");

                    // 是否符合过滤规则
                    if(isUrl(apiUrl.url_api)) {
                        networkMap.put(apiUrl, response);
                        networkList.add(0, apiUrl);
                        apiAdapter.notifyDataSetChanged();
                    }

                    break;

                case REFRESH_RESPONSE:

                    Bundle bundleR = msg.getData();
                    NetApi apiUrlR = (NetApi) bundleR.getSerializable("key");
                    NetParameter responseR = (NetParameter) bundleR.getSerializable("val");

                    // Responses for requests that were filtered out or cleared have no map entry
                    // and are dropped. Only response_jsonText is copied, so the stored entry keeps
                    // its request fields.
                    NetParameter netParameter = networkMap.get(apiUrlR);
                    if (netParameter != null) {
                        netParameter.response_jsonText = responseR.response_jsonText;
                        networkMap.put(apiUrlR, netParameter);
                        apiAdapter.notifyDataSetChanged();
                    }

                    break;
            }

        }
    };

    @Override
    public void show() {
        // Repeated calls while shown do nothing; dismiss resets isShow.
        if (isShow) {
            return;
        }
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();

        // The overlay window type depends on the API level: TYPE_APPLICATION_OVERLAY from O,
        // TYPE_TOAST from KitKat through N, and TYPE_PHONE below KitKat.
        attributes.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N
            ? WindowManager.LayoutParams.TYPE_TOAST
            : WindowManager.LayoutParams.TYPE_PHONE);

        // With FLAG_NOT_FOCUSABLE the overlay does not take key focus; editSpilt's text is changed
        // through the CharlesFilterConsole callback.
        attributes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        attributes.format = PixelFormat.TRANSLUCENT;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        consoleContainer = LayoutInflater.from(mContext).inflate(R.layout.charles_event_console, null);
        windowManager.addView(consoleContainer, attributes);
        lvApi = consoleContainer.findViewById(R.id.lv_charles_console);
        TextView tvClear = consoleContainer.findViewById(R.id.tv_clear);
        final TextView tvClose = consoleContainer.findViewById(R.id.tv_close);
        editSpilt = consoleContainer.findViewById(R.id.edt_spilt);

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkMap.clear();
                networkList.clear();
                apiAdapter.notifyDataSetChanged();
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        lvApi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes networkList directly, in the same order as the adapter, so
                // position 0 is the newest request.
                NetParameter value = networkMap.get(networkList.get(position));
                if (callback != null) {
                    callback.onShowDetailListener(value);
                }

            }
        });


        editSpilt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CharlesFilterConsole charlesFilterConsole = new CharlesFilterConsole();
                charlesFilterConsole.setContext(mContext);
                charlesFilterConsole.show();

                charlesFilterConsole.setCallback(new CharlesFilterConsole.FilterCallback() {
                    @Override
                    public void onFilterCallback(String content) {
                        // 清除上次的请求
                        tvClear.performClick();
                        editSpilt.setText(content);
                    }
                });
            }
        });

        // The adapter is created last. Until show runs, lvApi is null and REFRESH_REQUEST messages
        // are ignored.
        apiAdapter = new ApiAdapter();
        lvApi.setAdapter(apiAdapter);
        isShow = true;
    }

    @Override
    public void dismiss() {
        // On KitKat and later the view is removed only if it is still attached. isShow is reset
        // either way, so show can run again.
        if (windowManager != null && consoleContainer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (consoleContainer.isAttachedToWindow()) {
                    windowManager.removeViewImmediate(consoleContainer);
                    windowManager = null;
                    consoleContainer = null;

                }
            } else {
                windowManager.removeViewImmediate(consoleContainer);
                windowManager = null;
                consoleContainer = null;
            }
        }
        isShow = false;
    }

    @Override
    public void setValue(NetApi apiUrl, NetParameter response, int toRefreshType) {
        // Posts to the handler instead of touching the list directly, so the update runs on the
        // handler's thread; toRefreshType becomes msg.what.
        Message message = new Message();

        Bundle bundle = new Bundle();
        bundle.putSerializable("val", response);
        bundle.putSerializable("key", apiUrl);
        message.what = toRefreshType;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public void setContext(Context context) {
        this.mContext = context;
        // Also recreates both collections, so calling it again discards all captured entries.
        networkMap = new HashMap<>();
        networkList = new ArrayList<>();
    }


    private boolean isUrl(String filterText){
        String spilt = "";
        if(editSpilt != null) {
            spilt = editSpilt.getText().toString();
        }

        // Rejects URLs that contain any of the listed resource markers. For example, "/a/b.png"
        // fails, and so does any URL with ".js", which also matches ".json".
        boolean showFilterResource = (!filterText.contains("jpg") && !filterText.contains("webp") && !filterText.contains("/fileware/") && !filterText.contains(".htm") && !filterText.contains(".js") && !filterText.contains(".gif") && !filterText.contains(".ico") && !filterText.contains(".png"));

        // With an empty filter every non-resource URL passes; otherwise the URL must also contain
        // the filter text as a plain, case-sensitive substring.
        if(TextUtils.isEmpty(spilt)) {
            return showFilterResource;
        } else {
            return showFilterResource && filterText.contains(spilt);
        }
    }

    public CharlesCallBack getCallback() {
        return callback;
    }

    public void setCallback(CharlesCallBack callback) {
        this.callback = callback;
    }

    private ApiAdapter apiAdapter;

    class ApiAdapter extends BaseAdapter {

        protected LayoutInflater inflater = null;

        public ApiAdapter() {
            inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return networkList.size();
        }

        @Override
        public Object getItem(int position) {
            return networkList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener uses position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder vh = null;
            // Reuses recycled row views and their ViewHolder, inflating charles_event_item only
            // for new rows.
            if (view == null) {
                view = inflater.inflate(R.layout.charles_event_item, null);
                vh = initViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            setViewHolderValue(vh, view, position);

            return view;
        }


        private ViewHolder initViewHolder(View view) {
            ViewHolder vh = new ViewHolder();

            vh.tvContent = view.findViewById(R.id.tv_charles_content);
            return vh;
        }

        private void setViewHolderValue(ViewHolder vh, View view, int position) {
            NetApi apiUrl = networkList.get(position);
            // Row text shows url_api, then the body length in characters, the elapsed milliseconds
            // and the status code. The interceptor's callback fills those fields, and they appear
            // on the next notifyDataSetChanged.
            vh.tvContent.setText(apiUrl.url_api + "\n" + "bodySize：" + apiUrl.responseLength + "B\tcostTime:" + apiUrl.costTime + "ms" + "\tstatusCode:" + apiUrl.statusCode);
        }

        class ViewHolder {
            private TextView tvContent;
        }
    }
}
