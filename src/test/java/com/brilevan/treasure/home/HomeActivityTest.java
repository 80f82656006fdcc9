/*
 * Starts HomeActivity on top of the service, config and login setup that the boot performs, then
 * checks the two bottom tabs, the URL the web tab loads and the reload after login. tearDown
 * empties dt_home_config so a homeUrl set by one test does not carry over to the next. The helpers
 * find a fragment by type and reach the ShadowWebView two view levels below webview_container.
 */
package com.brilevan.treasure.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilevan.treasure.R;
import com.brilevan.treasure.base.login.LoginFacade;
import com.brilevan.treasure.base.service.ServiceContext;
import com.brilevan.treasure.home.fragment.WebViewFragment;
import com.brilevan.treasure.mine.PersonalProfileFragment;
import com.taobao.login4android.Login;
import com.taobao.orange.OrangeConfig;
import com.ut.mini.k;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

import app.boot.AppContext;
import app.boot.ConfigCenter2;
import app.boot.WarmUpService;
import app.boot.WarmUpServiceImpl;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The URL expected when dt_home_config has no homeUrl.
     */
    private static final String DEFAULT_HOME_URL = "https://market.m.taobao.com/app/tb-zhibo-app/interactive-movement/pages/index/index.html";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // what the boot's service, config and login tasks set up once the first screen is idle
        AppContext.getInstance().attach(app);
        ServiceContext.getInstance().initWithApplication(app);
        ServiceContext.getInstance().registerService(WarmUpService.class.getName(), new WarmUpServiceImpl());
        ConfigCenter2.getInstance().init2(app);
        LoginFacade.init(app);
    }

    @After
    public void tearDown() {
        // An empty map removes any homeUrl a test has set.
        OrangeConfig.getInstance().updateConfig("dt_home_config", Collections.<String, String>emptyMap());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after setup so that work posted during startup has run before the checks.
     */
    private static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /**
     * Returns the first attached fragment of the given type and fails the test if none exists.
     */
    private static Fragment page(HomeActivity home, Class<?> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ShadowWebView webCore(HomeActivity home) {
        ViewGroup container = page(home, WebViewFragment.class).getView().findViewById(R.id.webview_container);
        // webview_container's first child is a group, and that group's first child is the WebView.
        return shadowOf((WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0));
    }

    @Test
    public void twoTitledTabsSwitchBetweenWebPageAndProfile() {
        HomeActivity home = startHome();

        TabLayout tabs = home.findViewById(R.id.home_bottom_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.dt_common_app_name),
                ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_title)).getText().toString());
        assertEquals(app.getString(R.string.dt_common_mine),
                ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title)).getText().toString());

        ViewPager pager = home.findViewById(R.id.home_page_switcher);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Page_Home", k.getInstance().getCurrentPageName());
        assertTrue(page(home, WebViewFragment.class).getUserVisibleHint());

        // Selecting tab 1 moves the pager to the profile page.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
        Fragment profile = page(home, PersonalProfileFragment.class);
        assertTrue(profile.getUserVisibleHint());
        assertEquals("Page_Mine", k.getInstance().getCurrentPageName());
        // With no session, the profile shows the logged-out user name.
        assertEquals(app.getString(R.string.dt_personal_user_name_logout),
                ((TextView) profile.getView().findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void webTabLoadsTheConfiguredHomeUrlOrTheDefault() {
        assertEquals(DEFAULT_HOME_URL, webCore(startHome()).getLastLoadedUrl());

        OrangeConfig.getInstance().updateConfig("dt_home_config",
                Collections.singletonMap("homeUrl", "https://home.example.test/index.html"));
        // The config is read when the activity starts, so a new HomeActivity is needed to see the
        // configured URL.
        assertEquals("https://home.example.test/index.html", webCore(startHome()).getLastLoadedUrl());
    }

    @Test
    public void loginReloadsTheWebPageWhenItIsShownAgain() {
        HomeActivity home = startHome();
        ShadowWebView core = webCore(home);
        TabLayout tabs = home.findViewById(R.id.home_bottom_tab);
        tabs.getTabAt(1).select();
        idle();

        Login.loginWithAccount("walker01");
        idle();
        // A login while the profile is showing does not reload the hidden web page.
        assertEquals(0, core.getReloadInvocations());

        tabs.getTabAt(0).select();
        idle();
        // Returning to the web tab reloads it exactly once.
        assertEquals(1, core.getReloadInvocations());
    }
}
