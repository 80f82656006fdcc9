/*
 * Shows a floating overlay window with the details of one captured network call: the request
 * query, the request headers, and the response JSON as a collapsible tree. setContext must be
 * called before show(), because show() uses mContext to get the WindowManager and inflate the
 * layout. setNetParameter stores the record and posts a message to the handler, which builds the
 * tree through toGenerateNode and the recursive addProfileData. The three tabs switch between a
 * text pane and the tree pane, a long press copies the matching text to the clipboard, and the
 * back label calls the callback's onShowConsoleListener.
 */
package com.tmall.wireless.disguiser.charles.console;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tmall.wireless.disguiser.R;
import com.tmall.wireless.disguiser.charles.model.NetApi;
import com.tmall.wireless.disguiser.charles.model.NetParameter;
import com.tmall.wireless.disguiser.charles.view.tree.HeaderHolder;
import com.tmall.wireless.disguiser.charles.view.tree.IconTreeItemHolder;
import com.tmall.wireless.disguiser.charles.view.tree.library.AndroidTreeView;
import com.tmall.wireless.disguiser.charles.view.tree.library.TreeNode;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharlesDetailConsole implements IEventConsole {
    private WindowManager windowManager = null;
    private View consoleContainer = null;
    private ViewGroup containerView = null;
    private TextView tvRequestContainer = null;
    /**
     * Guards show() so a second call does not add the view to the window manager again; dismiss()
     * resets it.
     */
    private boolean isShow = false;
    private Context mContext = null;
    private CharlesCallBack callback = null;
    private ClipboardManager mClipboard = null;
    /**
     * The record being displayed. Each tab and long-press listener reads it when the event fires,
     * so replacing it changes what the next tap shows without rewiring the listeners.
     */
    private NetParameter netParameter;
    /**
     * Created without an explicit Looper, so it delivers on the thread that constructed this
     * console; setNetParameter posts here so the tree is built after the current call returns
     * rather than inside it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null record, as sent when returning to the list, builds nothing and leaves the
            // tree pane as it is.
            if (netParameter != null && netParameter.getJsonObj() != null) {
                toGenerateNode(netParameter.getJsonObj());
            }

        }
    };

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void show() {
        // Repeated calls do nothing while the window is up.
        if (isShow) return;

        this.windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();


        // Picks the overlay window type by API level: TYPE_APPLICATION_OVERLAY from O on,
        // TYPE_TOAST from KitKat through N, and TYPE_PHONE on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so the overlay takes no key input and touches outside its bounds pass to
        // the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        consoleContainer = LayoutInflater.from(mContext).inflate(R.layout.charles_detail_console, null);

        windowManager.addView(consoleContainer, layoutParams);

        TextView tvBack = consoleContainer.findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onShowConsoleListener();
                }
            }
        });

        tvRequestContainer = consoleContainer.findViewById(R.id.tv_request_container);
        containerView = consoleContainer.findViewById(R.id.rlyt_json_container);
        // Lets long request text scroll inside the TextView.
        tvRequestContainer.setMovementMethod(ScrollingMovementMethod.getInstance());


        TextView tvRequestQuery = consoleContainer.findViewById(R.id.tv_request_query);
        tvRequestQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query and header tabs share the text pane and hide the tree pane, and the
                // response tab does the reverse, so only one pane shows at a time.
                tvRequestContainer.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.GONE);
                // Falls back to an empty string when no record has been set.
                tvRequestContainer.setText(netParameter != null ? netParameter.getRequestQuery() : "");
            }
        });

        TextView tvRequestHeader = consoleContainer.findViewById(R.id.tv_request_header);
        tvRequestHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRequestContainer.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.GONE);
                tvRequestContainer.setText(netParameter != null ? netParameter.getRequests() : "");
            }
        });

        TextView tvResponseJson = consoleContainer.findViewById(R.id.tv_response_json);
        tvResponseJson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRequestContainer.setVisibility(View.GONE);
                // The tree is not rebuilt here; it was built when setNetParameter's message was
                // handled.
                containerView.setVisibility(View.VISIBLE);
            }
        });

        tvRequestQuery.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (netParameter != null) {
                    copyFromText(netParameter.request_query);
                }
                // Returning false leaves the long press unconsumed, so on release the tab's click
                // listener can also run and switch panes.
                return false;
            }
        });

        tvRequestHeader.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (netParameter != null) {
                    copyFromText(netParameter.getRequests());
                }
                return false;
            }
        });

        tvResponseJson.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The response is copied only when response_jsonText exists, using its toString
                // text.
                if (netParameter != null && netParameter.response_jsonText != null) {
                    copyFromText(netParameter.response_jsonText.toString());
                }
                return false;
            }
        });
        isShow = true;
    }

    @Override
    public void dismiss() {
        // Removal happens only when both references are set, so calling dismiss() before show()
        // only clears isShow.
        if (windowManager != null && consoleContainer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and later the view is removed only if it is still attached, and the
                // references are cleared only after a removal.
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
        // Reset in every case, so the next show() inflates and adds a new window.
        isShow = false;
    }

    public void setContext(Context context) {
        this.mContext = context;

    }

    public void setNetParameter(NetParameter netParameter) {
        // Posting defers the tree build to the handler. EventConsole sets the record just before
        // calling show(), and the deferral lets show() inflate containerView before toGenerateNode
        // writes into it.
        this.netParameter = netParameter;
        Message message = new Message();
        handler.sendMessage(message);
    }

    @Override
    public void setValue(NetApi netApi, NetParameter parameter, int consoleType) {

    }


    private void copyFromText(String getTextString) {
        // The clipboard service is looked up once and then cached.
        if (mClipboard == null) {
            mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (netParameter != null) {
            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText("simple str", getTextString);
            // 将ClipData内容放到系统剪贴板里。
            mClipboard.setPrimaryClip(mClipData);
        }
        // The toast is shown even when no record is set and nothing was copied.
        Toast.makeText(mContext, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new tree from the response object: each top-level key becomes a level-0 header, and
     * addProfileData expands its value from level 1. For {"a":{"b":1}}, "a" is a level-0 header,
     * "b" is a level-1 header, and "1" is a leaf holder at level 3.
     */
    private void toGenerateNode(JSONObject jsonObject) {
        try {
            TreeNode treeNode = TreeNode.root();
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value;
                // getString returns nested objects and arrays as their JSON text, which
                // addProfileData parses again.
                value = jsonObject.getString(key);

                TreeNode node = new TreeNode(new IconTreeItemHolder.IconTreeItem(0, key))
                        .setViewHolder(new HeaderHolder(mContext, 0));
                addProfileData(node, value, 1);
                treeNode.addChild(node);
            }
            AndroidTreeView androidTreeView = new AndroidTreeView(mContext, treeNode);
            androidTreeView.setDefaultAnimation(true);
            // The old tree views are cleared first, so each record replaces the previous tree
            // instead of stacking under it.
            containerView.removeAllViews();
            containerView.addView(androidTreeView.getView());
        } catch (JSONException e) {
            // A JSONException abandons the whole build, so containerView keeps its previous
            // content.
            e.printStackTrace();
        }
    }

    //params 数据格式
    //纯数据
    //{"test_key":"test_value"}
    //数组{"内容"：[{"key1":"test_value1"}, {"key2":"test_value2"}]}
    //接口{"内容"：{"nest_key1":"nest_value"}}
    private void addProfileData(TreeNode parent, String jsonStr, int level) {
        // Chooses a branch only by the text's outer characters: object text, array text that
        // starts and ends with an object, or anything else as one leaf one level deeper than the
        // given level. An array of plain values such as [1,2] therefore appears as a single leaf.
        try {
            // Any failure is swallowed below, so nodes added before the failure stay in the tree.
            if (jsonStr.startsWith("{") && jsonStr.endsWith("}")) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    TreeNode node = new TreeNode(new IconTreeItemHolder.IconTreeItem(0, key))
                            .setViewHolder(new HeaderHolder(mContext, level));
                    addProfileData(node, value, level + 1);
                    parent.addChildren(node);
                }
            } else if (jsonStr.startsWith("[{") && jsonStr.endsWith("}]")) {
                // Each element gets an index header such as "[0]" at this level. Its keys sit one
                // level below, and their values recurse two levels below.
                JSONArray jsonArray = new JSONArray(jsonStr);
                int arrayLength = jsonArray.length();
                for (int index = 0; index < arrayLength; index++) {
                    // An element that is not an object yields null here. The exception from
                    // object.keys() is then swallowed below, which ends processing of the rest of
                    // the array.
                    JSONObject object = jsonArray.optJSONObject(index);
                    TreeNode node = new TreeNode(new IconTreeItemHolder.IconTreeItem(0, "[" + index + "]"))
                            .setViewHolder(new HeaderHolder(mContext, level));
                    int subLevel = level + 1;
                    parent.addChild(node);
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = object.getString(key);
                        TreeNode subNode = new TreeNode(new IconTreeItemHolder.IconTreeItem(0, key))
                                .setViewHolder(new HeaderHolder(mContext, subLevel));
                        addProfileData(subNode, value, subLevel + 1);
                        node.addChildren(subNode);
                    }
                }
            } else {
                // Leaves use IconTreeItemHolder rather than HeaderHolder, with the raw text as the
                // label.
                parent.addChildren(new TreeNode(new IconTreeItemHolder.IconTreeItem(0, jsonStr))
                        .setViewHolder(new IconTreeItemHolder(mContext, level + 1)));
            }
        } catch (Exception e) {
            //ignore exception
        }

    }

    public CharlesCallBack getCallback() {
        return callback;
    }

    public void setCallback(CharlesCallBack callback) {
        this.callback = callback;
    }
}
