/*
 * Drives the pedometer plugin through the home page's web bridge under Robolectric, the same way a
 * page script would. setUp signs in, prepares an emulated step sensor, runs the boot-time
 * initialisations, builds HomeActivity and keeps the shadow of the WebView nested in the first
 * fragment's container. call invokes the bridge's "WindVane" interface by reflection and polls the
 * last evaluated script for the answer. One test feeds steps, reads them back and waits for the
 * read to appear as a "js_api" sample in the detector's data for today. The other sets a countdown
 * box, advances the main-looper clock and reads back the remaining time.
 */
package com.brilevan.treasure.pedometer;

import static com.brilevan.treasure.pedometer.TimerRecordManagerTest.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.health.pedometer.PedometerTestSupport;
import com.alibaba.health.pedometer.core.datasource.sensor.core.SensorPedometer;
import com.alibaba.health.pedometer.core.detector.PedometerDataDetector;
import com.alibaba.health.pedometer.core.detector.PedometerDetectionAnalyzer;
import com.brilevan.treasure.R;
import com.brilevan.treasure.base.login.LoginFacade;
import com.brilevan.treasure.base.service.ServiceContext;
import com.brilevan.treasure.home.HomeActivity;
import com.brilevan.treasure.home.fragment.WebViewFragment;
import com.taobao.login4android.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import app.boot.ConfigCenter2;
import app.boot.WarmUpService;
import app.boot.WarmUpServiceImpl;
import app.boot.WindVaneFacade;

/** The page on the home web tab calls the step counter and the countdown boxes through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class PedometerJsPluginTest {

    private Application app;
    private Sensor sensor;
    /**
     * Shadow of the page's WebView, used both to reach the bridge object and to read the scripts
     * sent back to the page.
     */
    private ShadowWebView core;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Signed in before the step counter starts, so no login trigger outlives the test.
        Login.init(app);
        Login.loginWithAccount("walker");
        sensor = PedometerTestSupport.prepareDevice(app);
        // What the boot tasks set up before the home page opens.
        PedometerManager.init();
        ServiceContext.getInstance().initWithApplication(app);
        ServiceContext.getInstance().registerService(WarmUpService.class.getName(), new WarmUpServiceImpl());
        ConfigCenter2.getInstance().init2(app);
        WindVaneFacade.init4(app);
        LoginFacade.init(app);
        // setup() runs the activity through create, start and resume, so the web fragment already
        // has its view when it is looked up below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebViewFragment page = (WebViewFragment) home.getSupportFragmentManager().getFragments().get(0);
        ViewGroup container = page.getView().findViewById(R.id.webview_container);
        // Depends on the layout nesting: the container's first child is a ViewGroup whose first
        // child is the WebView, so a change there fails with a ClassCastException or an NPE.
        core = shadowOf((WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0));
    }

    /** Calls the bridge as a page script would and waits for the script that answers it. */
    private String call(String action, String params) throws Exception {
        Object bridge = core.getJavascriptInterface("WindVane");
        Method method = bridge.getClass().getMethod("call", String.class, String.class, String.class, String.class);
        // The action name is also passed as the callback id, so the answering script carries it in
        // quotes, which is what the loop below looks for.
        method.invoke(bridge, PedometerJsPlugin.PLUGIN_NAME, action, params, action);
        // Up to 400 rounds of 10 ms, about 4 s of real time, because the answer can be produced
        // off the main thread; each round first runs the main-looper tasks already due, without
        // moving the clock.
        for (int i = 0; i < 400; i++) {
            idle(Duration.ZERO);
            String answer = core.getLastEvaluatedJavascript();
            // Matching the quoted id keeps an earlier answer to some other action from being taken
            // as this one.
            if (answer != null && answer.contains("\"" + action + "\"")) {
                return answer;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to " + action);
    }

    @Test
    public void pageReadsTodaysStepsAndRecordsAPageSample() throws Exception {
        PedometerTestSupport.sendSteps(app, sensor, 4200);
        PedometerTestSupport.passTriggerWindow();
        // The last step event lies over 3 s back, so the page's read asks the sensor afresh.
        Field lastEvent = SensorPedometer.class.getDeclaredField("sLastEventTime");
        lastEvent.setAccessible(true);
        // The field is static, so the target object is null; 3001 ms puts the last event just past
        // the 3 s mark.
        lastEvent.set(null, System.currentTimeMillis() - 3001);

        String answer = call("getStep", "{}");
        // The data is sent as a JSON string inside the script, hence the escaped quotes; ",true,"
        // is the success flag that follows the callback id.
        assertTrue(answer, answer.contains(",true,") && answer.contains("\\\"step\\\":4200"));
        // the page's read leaves a sample for the abnormal-count rules
        for (int i = 0; i < 400 && !todaySamples().contains("\"js_api\""); i++) {
            Thread.sleep(10);
        }
        // The sample is recorded asynchronously, so the loop above gives it about 4 s before this
        // assertion fails with the sample list as its message.
        assertTrue(todaySamples(), todaySamples().contains("\"js_api\""));
        assertTrue(call("requestPermission", "{}").contains(",true,"));
    }

    /**
     * Reads the detector singleton's private analyzer and then that analyzer's todayData;
     * String.valueOf turns a null list into "null" instead of throwing.
     */
    private static String todaySamples() throws Exception {
        Field analyzer = PedometerDataDetector.class.getDeclaredField("analyzer");
        analyzer.setAccessible(true);
        Field today = PedometerDetectionAnalyzer.class.getDeclaredField("todayData");
        today.setAccessible(true);
        return String.valueOf(today.get(analyzer.get(PedometerDataDetector.getInstance())));
    }

    @Test
    public void pageSetsAndReadsCountdownBoxes() throws Exception {
        call("setBoxTime", "{\"time\":\"300\",\"round\":\"1\"}");
        // Advances the looper clock by 120 s, so the 300 s box should show 300 − 120 = 180 when it
        // is read.
        idle(Duration.ofSeconds(120));
        String answer = call("getBoxTime", "{\"round\":\"1\"}");
        assertTrue(answer, answer.contains("\\\"time\\\":\\\"180\\\""));

        answer = call("getRecordBoxTime", "{\"biz\":\"never-set\"}");
        // A biz that was never set answers with a time of "-1", wrapped as a quoted JSON string in
        // the script.
        assertTrue(answer, answer.contains("\"{\\\"time\\\":\\\"-1\\\"}\""));
    }
}
