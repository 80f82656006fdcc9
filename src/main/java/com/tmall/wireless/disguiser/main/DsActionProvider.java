/*
 * Adds a menu with two entries that switch on traffic capture. The local entry registers a
 * CharlesInterceptor in InterceptorManager at most once and opens an event console. The PC entry
 * asks for a staff ID and validates it with isEmp. It then settles a device ID in GlobalFlags and
 * calls loadData. loadData runs register on a background thread to sign the user and device up
 * with a remote service; on success, back on the main thread, it registers a CaptureInterceptor
 * once and shows the reply's "model" text.
 */
package com.tmall.wireless.disguiser.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import anetwork.channel.interceptor.Interceptor;
import anetwork.channel.interceptor.InterceptorManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.charles.CharlesInterceptor;
import com.tmall.wireless.disguiser.charles.console.EventConsole;
import com.tmall.wireless.disguiser.charles.console.IEventConsole;
import com.tmall.wireless.disguiser.interceptors.CaptureInterceptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class DsActionProvider extends ActionProvider {
    /**
     * The two %s slots take the user ID and the URL-encoded device ID, in that order.
     */
    private static final String REQUEST_URL = "https://open-qa.example/api/easymock/deviceRegister?userId=%s&deviceId=%s";

    private Context context;
    private String userId;


    @Override
    public View onCreateActionView() {
        // With no view and hasSubMenu returning true, the item shows the submenu built in
        // onPrepareSubMenu.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    public DsActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Clearing first keeps the two entries from piling up each time the submenu is prepared.
        subMenu.clear();
        subMenu.add("本地抓包").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                IEventConsole eventConsole = new EventConsole(context);

                boolean isExist = false;
                //拦截器单例判断
                for (int i = 0, size = InterceptorManager.getSize(); i < size; i++) {
                    Interceptor interceptor = InterceptorManager.getInterceptor(i);
                    // Compares the exact class, so a subclass of CharlesInterceptor does not count
                    // as present; this keeps one instance across repeated taps.
                    if (interceptor.getClass() == CharlesInterceptor.class) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    //插入charles接口
                    CharlesInterceptor charlesInterceptor = new CharlesInterceptor(context, eventConsole);
                    InterceptorManager.addInterceptor(charlesInterceptor);
                }

                eventConsole.show();
                return true;
            }
        });

        subMenu.add("PC抓包").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final EditText inputServer = new EditText(context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("输入工号").setIcon(
                        android.R.drawable.ic_dialog_info).setView(
                        inputServer).setNegativeButton(
                        "取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored in the field so register, which runs later on a
                                // background thread, can build its URL from it.
                                userId = inputServer.getText().toString().trim();

                                // isEmp returns true for an accepted ID, so the negation means the
                                // input was rejected.
                                if (!isEmp(userId)) {
                                    Toast.makeText(context, "输入的工号有误！！！！", Toast.LENGTH_LONG).show();
                                } else {

                                    String deviceId = GlobalFlags.getDeviceId();
                                    // Fallback order is the device ID already in GlobalFlags, then
                                    // Build.SERIAL, then a random UUID; Build.SERIAL can itself be
                                    // "unknown", hence the second check.
                                    if ("unknown".equals(deviceId)) {
                                        deviceId = Build.SERIAL;
                                    }

                                    if ("unknown".equals(deviceId)) {
                                        deviceId = UUID.randomUUID().toString();
                                    }

                                    // After this, ProxyInterceptor sees the device ID as set and
                                    // stops learning it from request headers.
                                    GlobalFlags.setDeviceId(deviceId);


                                    loadData();
                                }
                            }
                        });
                builder.show();

                return true;
            }
        });

    }


    /**
     * Returns true for an accepted ID: digits only, or WB, HM or TW followed by digits. matches
     * tests the whole string, so "12345" and "WB01" pass, "AB12" fails, and a bare "WB" passes
     * with zero digits. Null or blank input returns false before any pattern runs.
     */
    public boolean isEmp(String userId) {
        if (userId == null || "".equals(userId.trim())) {
            return false;
        } else {
            // 工号：纯数字，或以 WB/HM/TW 开头后接数字
            if ((userId.matches("^[0-9]*$")) || (userId.matches("WB[0-9]*$")) || (userId.matches("HM[0-9]*$")) || (userId.matches("TW[0-9]*$"))) {
                return true;
            }
            return false;
        }

    }

    private void loadData() {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject jsonObject = null;

                String registerRes = register();

                // "[]" is register's failure value, so parsing is skipped for it; a reply that is
                // not a JSON object makes parseObject throw and leaves null.
                if (!"[]".equals(registerRes)) {
                    try {
                        jsonObject = JSON.parseObject(registerRes);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // Null covers both a failed request and a reply that could not be parsed.
                if (jsonObject != null) {
                    boolean isExist = false;

                    //拦截器单例判断
                    for (int i = 0, size = InterceptorManager.getSize(); i < size; i++) {
                        Interceptor interceptor = InterceptorManager.getInterceptor(i);
                        // Exact class check again, so repeated successful registrations add only
                        // one CaptureInterceptor.
                        if (interceptor.getClass() == CaptureInterceptor.class) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        //插入Capture接口
                        CaptureInterceptor captureInterceptor = new CaptureInterceptor(context);
                        InterceptorManager.addInterceptor(captureInterceptor);
                    }
                    // The text shown comes from the reply's "model" field.
                    Toast.makeText(context, jsonObject.getString("model"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "注册失败！！！请确认连接内网", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private String register() {
        // Stays "[]" if any IOException occurs, which loadData treats as failure.
        String res = "[]";
        HttpURLConnection urlConnection = null;
        BufferedReader br = null;
        try {
            // userId is inserted without encoding; isEmp limits it to a two-letter prefix and
            // digits.
            URL url = new URL(String.format(REQUEST_URL, userId, URLEncoder.encode(GlobalFlags.getDeviceId())));
            urlConnection = (HttpURLConnection) url.openConnection();
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line breaks, so a reply of several lines is joined into one line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            res = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader and the connection are released in finally, whether or not reading
            // succeeded.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return res;
    }
}
