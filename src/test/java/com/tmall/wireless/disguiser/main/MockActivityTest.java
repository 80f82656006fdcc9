/*
 * Robolectric tests of the mock suite screens. The devkit entry starts MockActivity, which loads
 * the suite list from the server and filters it through its SearchView. Clicking a suite opens
 * MockCaseActivity with the suite id, and picking a case there stores it as the current mock.
 * Every screen is built with setup(), and the test reaches into its root layout by child index. An
 * error answer leaves the suite list empty and shows its empty view.
 */
package com.tmall.wireless.disguiser.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.brilevan.treasure.devkit.network.DisguiserTransferActivity;
import com.tmall.wireless.disguiser.DisguiserServer;
import com.tmall.wireless.disguiser.util.TMDisguiserMockUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MockActivityTest {
    @Rule
    public final DisguiserServer server = new DisguiserServer();

    /**
     * Builds the activity through setup() and returns the first child of the content view. That
     * child is the screen's root layout, whose children the tests then index.
     */
    private ViewGroup screen(Class<? extends android.app.Activity> type, Intent intent) {
        android.app.Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** the devkit entry opens the suite list; search filters it; a case picked is stored. */
    @Test
    public void suitesListFilterAndCaseChoice() throws Exception {
        // Two suites with ids 11 and 12; the search for "5" further down leaves only the one named
        // shop.
        server.answer("/api/easymock/getTestCaseSuiteList",
                "{\"errCode\":0,\"model\":[{\"id\":11,\"name\":\"cart\",\"c\":\"3\"},{\"id\":12,\"name\":\"shop\",\"c\":\"5\"}]}");
        server.answer("/api/easymock/getTestCaseList", "{\"errCode\":0,\"model\":[{\"id\":\"c5\",\"name\":\"shop ok\","
                + "\"api\":\"mtop.shop.get\",\"parameters\":\"shop=7\",\"mock_body\":\"{}\",\"response_status\":\"200\"}]}");
        // The only effect checked for the devkit entry is that it starts MockActivity.
        Robolectric.buildActivity(DisguiserTransferActivity.class).setup();
        Intent toMock = shadowOf(server.app).getNextStartedActivity();
        assertEquals(MockActivity.class.getName(), toMock.getComponent().getClassName());

        ViewGroup layout = screen(MockActivity.class, toMock);
        // In the layout, child 0 is the SearchView and child 1 is the suite list.
        final ListView list = (ListView) layout.getChildAt(1);
        assertTrue(DisguiserServer.until(() -> list.getAdapter().getCount() == 2));
        // The suite request carries an app_key parameter.
        assertTrue(server.await("getTestCaseSuiteList").contains("app_key="));

        ((SearchView) layout.getChildAt(0)).setQuery("5", false);
        assertTrue(DisguiserServer.until(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("shop", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        // Clicking a row starts the case screen with the suite id as the string "12".
        row.performClick();
        Intent toCases = shadowOf(server.app).getNextStartedActivity();
        assertEquals("12", toCases.getStringExtra("id"));

        final ListView cases = (ListView) screen(MockCaseActivity.class, toCases).getChildAt(0);
        assertTrue(DisguiserServer.until(() -> cases.getAdapter().getCount() == 1));
        server.await("getTestCaseList?suiteId=12");
        // Picking a case sets the current case id and stores the configuration. The configuration
        // is then found by a URL whose query shop=7 matches the case's parameters, and its mock
        // body is read back.
        cases.performItemClick(cases.getAdapter().getView(0, null, cases), 0, 0);
        assertEquals("c5", GlobalFlags.getCurrentCaseId());
        String stored = TMDisguiserMockUtil.getOriginData(server.app, "http://h/gw/mtop.shop.get/1.0/?shop=7", "/gw/mtop.shop.get/1.0/");
        assertEquals("{}", TMDisguiserMockUtil.getMockData(stored, "mock_body"));
        // Clears the preference file so the stored case does not carry over into other tests.
        server.app.getSharedPreferences(DisguiserMacros.PREFS_DISGUISER_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** an error answer leaves the list empty with the screen's message. */
    @Test
    public void errorAnswerShowsTheMessage() throws Exception {
        // A nonzero errCode is treated as a failure.
        server.answer("/api/easymock/getTestCaseSuiteList", "{\"errCode\":1,\"errMsg\":\"bad key\"}");
        final ListView list = (ListView) screen(MockActivity.class, new Intent(server.app, MockActivity.class)).getChildAt(1);
        server.await("getTestCaseSuiteList");
        // Waits so that the failed load can reach the list before the empty view is checked.
        DisguiserServer.idle(300);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("暂无数据,请稍后重试", ((TextView) list.getEmptyView()).getText().toString());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }
}
