/*
 * Robolectric test of the local capture console. It is opened from the first item of the
 * DsActionProvider submenu, which installs CharlesInterceptor and adds a console window. Requests
 * sent through the network then appear as list rows. The test filters and clears those rows, then
 * opens one row's detail window and walks its query, header and JSON tabs. Windows are read from
 * the shadow window manager, and the last view in that list is taken as the window most recently
 * opened, so the order of clicks matters.
 */
package com.tmall.wireless.disguiser.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import anetwork.channel.interceptor.InterceptorManager;

import com.tmall.wireless.disguiser.DisguiserServer;
import com.tmall.wireless.disguiser.R;
import com.tmall.wireless.disguiser.main.DsActionProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CaptureConsoleTest {
    @Rule
    public final DisguiserServer server = new DisguiserServer();

    @Before
    public void setUp() throws Exception {
        // Three answers: an MTOP path with a nested JSON body, an image path, and a plain /api/
        // path used to test the filter.
        server.answer("/gw/mtop.order.list/1.0/", "{\"data\":{\"orders\":[{\"id\":\"o1\"}]},\"ret\":\"ok\"}")
                .answer("/img/logo.png", "png")
                .answer("/api/order/detail", "{}");
    }

    /**
     * Returns the views added through the WindowManager in the order they were added; callers take
     * the last one as the newest window.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl manager = Shadow.extract(server.app.getSystemService(Context.WINDOW_SERVICE));
        return manager.getViews();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount();
    }

    /** the local capture lists requests, filters and clears them, and shows one's details. */
    @Test
    public void consoleListsFiltersClearsAndShowsDetails() throws Exception {
        RoboSubMenu menu = new RoboSubMenu();
        // Clicking the first prepared item is what installs the capture interceptor at index 0 and
        // opens the console.
        new DsActionProvider(server.app).onPrepareSubMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertEquals(CharlesInterceptor.class, InterceptorManager.getInterceptor(0).getClass());
        final View console = windows().get(windows().size() - 1);
        final ListView list = console.findViewById(R.id.lv_charles_console);

        DisguiserServer.send(server.url("/gw/mtop.order.list/1.0/?data=%7B%22page%22%3A2%7D"), true);
        DisguiserServer.send(server.url("/img/logo.png"), false);
        // Only one row appears after the MTOP and image requests, so the image request adds no
        // row.
        assertTrue(DisguiserServer.until(() -> rows(list) == 1));

        // Clicking the filter label opens a separate window containing the input field. Pressing
        // Enter applies the text and copies it back onto the label.
        console.findViewById(R.id.edt_spilt).performClick();
        EditText filter = windows().get(windows().size() - 1).findViewById(R.id.edt_filter);
        filter.setText("/api/");
        filter.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("/api/", ((TextView) console.findViewById(R.id.edt_spilt)).getText().toString());
        // The existing MTOP row is hidden because its URL does not contain "/api/".
        assertEquals(0, rows(list));
        DisguiserServer.send(server.url("/gw/mtop.order.list/1.0/"), true);
        DisguiserServer.send(server.url("/api/order/detail"), false);
        // Of the two new requests only /api/order/detail matches the filter, so one row shows;
        // clear then empties the list.
        assertTrue(DisguiserServer.until(() -> rows(list) == 1));
        console.findViewById(R.id.tv_clear).performClick();
        assertEquals(0, rows(list));

        ((TextView) console.findViewById(R.id.edt_spilt)).setText("");
        DisguiserServer.send(server.url("/gw/mtop.order.list/1.0/?data=%7B%22page%22%3A2%7D"), true);
        assertTrue(DisguiserServer.until(() -> rows(list) == 1));
        // Pauses briefly before the row is clicked.
        DisguiserServer.idle(50);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View detail = windows().get(windows().size() - 1);
        final TextView text = detail.findViewById(R.id.tv_request_container);
        detail.findViewById(R.id.tv_request_query).performClick();
        // The query tab shows the data parameter URL-decoded: %7B%22page%22%3A2%7D becomes
        // data={"page":2}.
        assertTrue(text.getText().toString(), text.getText().toString().contains("data={\"page\":2}"));
        detail.findViewById(R.id.tv_request_header).performClick();
        assertTrue(text.getText().toString(), text.getText().toString().contains("method : GET")
                && text.getText().toString().contains("MTOPSDK"));
        detail.findViewById(R.id.tv_response_json).performClick();
        final ViewGroup tree = detail.findViewById(R.id.rlyt_json_container);
        assertTrue(DisguiserServer.until(() -> tree.getChildCount() == 1));
        // The JSON tree is built asynchronously, hence the until(). Its first level holds one node
        // per top-level key of the body, data and ret, which gives 2.
        ViewGroup nodes = (ViewGroup) ((ViewGroup) tree.getChildAt(0)).getChildAt(0);
        assertEquals(2, nodes.getChildCount());
    }
}
