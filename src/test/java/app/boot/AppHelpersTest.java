/*
 * Robolectric tests of small helpers: build and package info, installed-app checks, process,
 * version, encoding and hash utilities, number parsing, preconditions, toasts and a numbered
 * thread factory. The installed-app and process checks depend on entries added to Robolectric's
 * shadow package and activity managers.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import com.brilevan.treasure.base.service.basic.ScheduleType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().attach(app);
    }

    @Test
    public void appInfoAndPackageInfoReadThePackagesOnTheDevice() {
        // Channel id and ttid come from the test build; the ttid joins the channel, "@" and a name
        // ending in version 1.0.1.
        assertEquals("700606", AppInfo2.getChannelId());
        assertEquals("700606@brilevan_treasure_android_1.0.1", AppInfo2.getFullTtid());
        assertEquals("1.0.1", AppInfo2.getBuildConfigValue("VERSION_NAME"));
        assertNull(AppInfo2.getBuildConfigValue("NO_SUCH_FIELD"));
        assertEquals("1.0.1", PackageInfoUtil.getVersionName(app.getPackageName()));
        // An unknown package gives "" rather than null.
        assertEquals("", PackageInfoUtil.getVersionName("com.example.absent"));

        assertFalse(AppInfo2.isTaobaoInstalled(app));
        assertFalse(AppInfo2.isAlipayInstalled(app));
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(app.getPackageManager()).installPackage(taobao);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.pay";
        handler.activityInfo.name = "com.example.pay.Entry";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), handler);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.pay", "com.example.pay.Entry"));
        assertTrue(AppInfo2.isTaobaoInstalled(app));
        assertTrue(AppInfo2.isAlipayInstalled(app));
    }

    @Test
    public void appUtilsHandleProcessesVersionsAndEncoding() {
        // A null context is treated as the main process.
        assertTrue(AppUtils2.isMainProcess(null));
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo();
        push.pid = Process.myPid();
        push.processName = app.getPackageName() + ":push";
        // The current pid now has a ":push" process name, which must not count as main.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(push));
        assertFalse(AppUtils2.isMainProcess(app));

        assertTrue(AppUtils2.isVersionNewer("1.0.2", "1.0.1"));
        assertTrue(AppUtils2.isVersionNewer("1.0.0", ""));
        assertFalse(AppUtils2.isVersionNewer("", "1.0.0"));
        // Segments compare as numbers: 10 beats 9 although "1.10" sorts before "1.9" as text. An
        // empty old version loses, and an empty new one does not win.
        assertTrue(AppUtils2.isVersionNewer("1.10", "1.9"));
        // A null element is written as "null".
        assertEquals("a|b|null", AppUtils2.joinWithPipe(Arrays.asList("a", "b", null)));
        // Form encoding turns a space into "+" and "&" into "%26"; decoding "" gives null.
        assertEquals("a+b%26c", AppUtils2.urlEncode("a b&c"));
        assertEquals("a b&c", AppUtils2.urlDecode("a+b%26c"));
        assertNull(AppUtils2.urlDecode(""));
        // Worked value: 'a' is 97 and 'b' is 98, so 97 * 31 + 98 = 3105.
        assertEquals(3105L, AppUtils2.stringHash64("ab"));
        // The result stays non-negative even after the running hash overflows.
        assertTrue(AppUtils2.stringHash64("a long text whose hash overflows a long many times over") >= 0);
        Map<String, String> query = new LinkedHashMap<>();
        query.put("a", "x y");
        query.put("k k", null);
        query.put(null, "dropped");
        // A space in a value becomes "%20" but in a key "+", a null value leaves "k+k=", and the
        // null key is dropped.
        assertEquals("a=x%20y&k+k=", AppUtils2.buildQueryString(query, "UTF-8"));
        // closeQuietly must swallow the IOException thrown from close.
        AppUtils2.closeQuietly(new Closeable() {
            @Override
            public void close() throws IOException {
                throw new IOException("ignored");
            }
        });
        // Unlike decoding, encoding "" throws IllegalArgumentException.
        try {
            AppUtils2.urlEncode("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void parsersAndPreconditionsCheckTheirInput() {
        assertEquals(12, NumUtils.parseIntOr("12", 0));
        // "3000000000" is above the int maximum 2147483647, so the default 5 comes back, while
        // parseLongOr below accepts it.
        assertEquals(5, NumUtils.parseIntOr("3000000000", 5));
        assertEquals(5, NumUtils.parseIntOr(null, 5));
        assertEquals(3000000000L, NumUtils.parseLongOr("3000000000", 0L));
        // A decimal string is not a long, so the default -1 is returned.
        assertEquals(-1L, NumUtils.parseLongOr("3.5", -1L));
        assertTrue(ArrayUtil.isEmpty(null));
        assertTrue(ArrayUtil.isEmpty(new String[0]));
        // One empty string still makes the array non-empty.
        assertFalse(ArrayUtil.isEmpty(new String[]{""}));

        // A null message becomes the text "null", while checkNotEmpty without a message leaves it
        // null.
        assertThrows(IllegalArgumentException.class, "null", () -> Preconditions.checkArgument(false, null));
        assertThrows(NullPointerException.class, "ref", () -> Preconditions.checkNotNull(null, "ref"));
        assertThrows(IllegalArgumentException.class, null, () -> Preconditions.checkNotEmpty(null));
        assertThrows(IllegalArgumentException.class, "empty", () -> Preconditions.checkNotEmpty("", "empty"));
    }

    @Test
    public void toastShowsTheTextAndCancelsTheOneBefore() {
        ToastUtils.showToast(app, "first");
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        android.widget.Toast first = ShadowToast.getLatestToast();
        // Showing a second toast cancels the first.
        ToastUtils.showResToast(app, com.brilevan.treasure.R.string.dt_common_app_name);
        assertEquals(app.getString(com.brilevan.treasure.R.string.dt_common_app_name), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(first).isCancelled());
        // Empty text cancels the current toast but shows nothing, so the count stays at two.
        ToastUtils.showToast(app, "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        assertTrue(ToastUtils.isFixToastEnabled());
    }

    @Test
    public void threadFactoryNumbersThreadsAndAppliesLaterPriority() {
        NamedThreadFactory factory = new NamedThreadFactory(ScheduleType.IO, "IO_", Thread.MIN_PRIORITY);
        // Names take the prefix and a counter from 1; a priority change affects only threads made
        // after it.
        Thread first = factory.newThread(() -> { });
        factory.setPriority(Thread.NORM_PRIORITY);
        Thread second = factory.newThread(() -> { });
        assertEquals("IO_1", first.getName());
        assertEquals("IO_2", second.getName());
        assertEquals(Thread.MIN_PRIORITY, first.getPriority());
        assertEquals(Thread.NORM_PRIORITY, second.getPriority());
    }

    /**
     * Requires the exact exception class, not a subclass, and an equal message, which may be null.
     */
    private static void assertThrows(Class<? extends RuntimeException> type, String message, Runnable call) {
        try {
            call.run();
            fail("no " + type.getSimpleName());
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
            assertEquals(message, e.getMessage());
        }
    }
}
