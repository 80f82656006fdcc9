package com.tmall.wireless.disguiser.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MockActivityTest {
    private DisguiserServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new DisguiserServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private ViewGroup screen(Class<? extends android.app.Activity> type, Intent intent) {
        android.app.Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Job 2: the devkit entry opens the suite list; search filters it; a case picked is stored. */
    @Test
    public void suitesListFilterAndCaseChoice() throws Exception {
        server.answer("/api/easymock/getTestCaseSuiteList",
                "{\"errCode\":0,\"model\":[{\"id\":11,\"name\":\"cart\",\"c\":\"3\"},{\"id\":12,\"name\":\"shop\",\"c\":\"5\"}]}");
        server.answer("/api/easymock/getTestCaseList", "{\"errCode\":0,\"model\":[{\"id\":\"c5\",\"name\":\"shop ok\","
                + "\"api\":\"mtop.shop.get\",\"parameters\":\"shop=7\",\"mock_body\":\"{}\",\"response_status\":\"200\"}]}");
        Robolectric.buildActivity(DisguiserTransferActivity.class).setup();
        Intent toMock = shadowOf(app).getNextStartedActivity();
        assertEquals(MockActivity.class.getName(), toMock.getComponent().getClassName());

        ViewGroup layout = screen(MockActivity.class, toMock);
        final ListView list = (ListView) layout.getChildAt(1);
        assertTrue(DisguiserServer.until(() -> list.getAdapter().getCount() == 2));
        assertTrue(server.await("getTestCaseSuiteList").contains("app_key="));

        ((SearchView) layout.getChildAt(0)).setQuery("5", false);
        assertTrue(DisguiserServer.until(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("shop", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        row.performClick();
        Intent toCases = shadowOf(app).getNextStartedActivity();
        assertEquals("12", toCases.getStringExtra("id"));

        final ListView cases = (ListView) screen(MockCaseActivity.class, toCases).getChildAt(0);
        assertTrue(DisguiserServer.until(() -> cases.getAdapter().getCount() == 1));
        server.await("getTestCaseList?suiteId=12");
        cases.performItemClick(cases.getAdapter().getView(0, null, cases), 0, 0);
        assertEquals("c5", GlobalFlags.getCurrentCaseId());
        String stored = TMDisguiserMockUtil.getOriginData(app, "http://h/gw/mtop.shop.get/1.0/?shop=7", "/gw/mtop.shop.get/1.0/");
        assertEquals("{}", TMDisguiserMockUtil.getMockData(stored, "mock_body"));
        app.getSharedPreferences(DisguiserMacros.PREFS_DISGUISER_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Job 2: an error answer leaves the list empty with the screen's message. */
    @Test
    public void errorAnswerShowsTheMessage() throws Exception {
        server.answer("/api/easymock/getTestCaseSuiteList", "{\"errCode\":1,\"errMsg\":\"bad key\"}");
        final ListView list = (ListView) screen(MockActivity.class, new Intent(app, MockActivity.class)).getChildAt(1);
        server.await("getTestCaseSuiteList");
        DisguiserServer.idle(300);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("暂无数据,请稍后重试", ((TextView) list.getEmptyView()).getText().toString());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }
}
