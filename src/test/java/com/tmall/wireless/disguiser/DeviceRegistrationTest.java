/*
 * Checks three ways the capture kit registers a device with the server: the page bridge's
 * openCapture call, the MDS_REGISTER broadcast, and the PC item of the capture submenu. The
 * DisguiserServer rule serves the register endpoint on loopback and resets the kit's static state
 * around each test. Success is judged by three things: the request reaching the server, the values
 * in GlobalFlags, and a CaptureInterceptor being the last interceptor in InterceptorManager.
 */
package com.tmall.wireless.disguiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.widget.EditText;

import anetwork.channel.interceptor.InterceptorManager;

import com.tmall.wireless.disguiser.interceptors.CaptureInterceptor;
import com.tmall.wireless.disguiser.main.DsActionProvider;
import com.tmall.wireless.disguiser.main.GlobalFlags;
import com.uc.webview.export.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {
    @Rule
    public final DisguiserServer server = new DisguiserServer();

    @Before
    public void setUp() throws Exception {
        // Every register request gets this JSON answer; its model field is what the submenu path
        // later shows in a toast.
        server.answer("/api/easymock/deviceRegister", "{\"model\":\"registered\"}");
        // resetKit leaves upload on, so it is turned off here; the isNeedUpload assertions then
        // show that registration turned it back on.
        GlobalFlags.setNeedUpload(false);
    }

    private static boolean captureAdded() {
        // True only when the newest interceptor's class is exactly CaptureInterceptor; a subclass
        // would not count.
        return InterceptorManager.getSize() > 0
                && InterceptorManager.getInterceptor(InterceptorManager.getSize() - 1).getClass() == CaptureInterceptor.class;
    }

    /** the page's openCapture registers the device and turns upload on; a blank user id is refused. */
    @Test
    public void jsBridgeRegistersOrRefusesBlankUser() throws Exception {
        TMDisguiser.init(server.app);
        WebView page = new WebView(server.app);
        // The page wraps a platform WebView as its first child, whose shadow records the last
        // evaluated script; that script is how bridge callbacks are observed.
        final ShadowWebView core = shadowOf((android.webkit.WebView) page.getChildAt(0));
        WVJsBridge bridge = new WVJsBridge(page);

        // A blank userId under callback id c1 must be refused without registering.
        bridge.call("DisguiserJsBridge", "openCapture", "{\"userId\":\"\",\"enableResourceUpload\":\"false\"}", "c1");
        assertTrue(DisguiserServer.until(() -> core.getLastEvaluatedJavascript() != null));
        // The refusal shows up as a false success flag followed by the escaped JSON error message
        // in the evaluated callback script.
        assertTrue(core.getLastEvaluatedJavascript().contains("false,\"{\\\"errMsg\\\":\\\"userId不能为空\\\"}\""));

        bridge.call("DisguiserJsBridge", "openCapture", "{\"userId\":\"u1\",\"enableResourceUpload\":\"true\"}", "c2");
        // The second call, under callback id c2, must answer with success true.
        assertTrue(DisguiserServer.until(() -> core.getLastEvaluatedJavascript().contains("\"c2\",true")));
        assertTrue(core.getLastEvaluatedJavascript().contains("result"));
        // Matching stops at "deviceId=", so any device id value passes here.
        assertTrue(server.await("deviceRegister?userId=u1&deviceId=").length() > 0);
        assertTrue(GlobalFlags.isNeedUpload());
        assertEquals("true", GlobalFlags.getEnableResourceUpload());
        assertTrue(captureAdded());
    }

    /** the MDS broadcast registers "mds-" + device id; blank extras only toast. */
    @Test
    public void broadcastRegistersTheDevice() throws Exception {
        // A broadcast carrying only userId must just show a toast; idle gives the receiver and the
        // toast time to run.
        server.app.sendBroadcast(new Intent("com.tmall.wireless.disguiser.MDS_REGISTER").putExtra("userId", "u2"));
        DisguiserServer.idle(10);
        assertEquals("userId,deviceId不能为空", ShadowToast.getTextOfLatestToast());

        server.app.sendBroadcast(new Intent("com.tmall.wireless.disguiser.MDS_REGISTER").putExtra("userId", "u2").putExtra("deviceId", "d2"));
        // With both extras present, registration sends the device id with an "mds-" prefix and
        // also adds capture.
        assertTrue(DisguiserServer.until(DeviceRegistrationTest::captureAdded));
        assertTrue(server.await("deviceRegister?userId=u2&deviceId=mds-d2").length() > 0);
        assertEquals("mds-d2", GlobalFlags.getDeviceId());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalFlags.isNeedUpload());
    }

    /** the capture submenu's PC item registers a valid employee id and adds capture. */
    @Test
    public void submenuRegistersAnEmployeeId() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RoboSubMenu menu = new RoboSubMenu();
        // onPrepareSubMenu fills the menu, and item 1 is the entry that opens the employee-id
        // dialog.
        new DsActionProvider(activity).onPrepareSubMenu(menu);
        ((RoboMenuItem) menu.getItem(1)).click();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // The lowercase "wb12" is rejected with a toast, while the uppercase "WB12" below
        // registers.
        input.setText("wb12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DisguiserServer.idle(10);
        assertEquals("输入的工号有误！！！！", ShadowToast.getTextOfLatestToast());

        ((RoboMenuItem) menu.getItem(1)).click();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("WB12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(DisguiserServer.until(DeviceRegistrationTest::captureAdded));
        assertTrue(server.await("deviceRegister?userId=WB12&deviceId=").length() > 0);
        // On success the toast shows the server's model value from the canned answer.
        assertEquals("registered", ShadowToast.getTextOfLatestToast());

        // Switching the answer to non-JSON text makes the same registration end in the failure
        // toast.
        server.answer("/api/easymock/deviceRegister", "<html>busy</html>");
        ((RoboMenuItem) menu.getItem(1)).click();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("WB12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(DisguiserServer.until(() -> "注册失败！！！请确认连接内网".equals(ShadowToast.getTextOfLatestToast())));
    }
}
