/*
 * Tests OrangeConfigStore, which keeps so-loader settings in the sp_soLoader shared preferences,
 * reads the so_loader_group namespace of OrangeConfig and turns update responses into
 * native-library patch handles. SoLoaderContext is initialised before each test, and tearDown
 * empties so_loader_group so pushed values do not carry over. The tests cover purging stored data
 * and old patch folders when the app version changes, and config-center pushes updating local
 * values. They also cover downloading patches from a loopback server, unpacking zip entries for
 * the current CPU, and rebuilding handles from disk without new downloads.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import com.taobao.orange.OrangeConfig;
import com.taobao.soloader.PatchUtils;
import com.taobao.soloader.SoHandle;
import com.taobao.soloader.SoLoaderContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OrangeConfigStoreTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The store and the patch code depend on SoLoaderContext, including its so cache
        // directory, so it is initialised before any store is made.
        SoLoaderContext.getInstance().init(app);
    }

    @After
    public void tearDown() {
        // Pushing an empty map clears so_loader_group, so one test's remote values do not leak
        // into the next.
        OrangeConfig.getInstance().updateConfig("so_loader_group", new HashMap<String, String>());
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void valuesAreStoredAndPurgedWhenTheAppVersionChanges() throws Exception {
        // The preferences are made to look as if written under app version 0.9, and a patch folder
        // for that version is created on disk.
        app.getSharedPreferences("sp_soLoader", 0).edit().putString("preAppVersion", "0.9")
                .putString("names", "foo").putString("so_loader_update_data", "{}").commit();
        File oldDir = new File(app.getFilesDir(), "dir_soLoader/0.9/2");
        assertTrue(oldDir.mkdirs());

        // A store made under app version 1.0.1 records that version and empties names and the
        // update data.
        OrangeConfigStore store = new OrangeConfigStore(app);
        assertEquals("1.0.1", store.getLocalString("preAppVersion", null));
        assertEquals("", store.getLocalString("names", null));
        assertEquals("", store.getLocalString("so_loader_update_data", null));
        // The old version's folder is removed off the calling thread, so the test polls up to 10
        // seconds for dir_soLoader/0.9 to disappear.
        long deadline = System.currentTimeMillis() + 10000;
        while (oldDir.getParentFile().exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(oldDir.getParentFile().exists());

        // Same version: a new store keeps what was put; the config center's value wins in getValue.
        store.putValue("names", "bar");
        OrangeConfigStore again = new OrangeConfigStore(app);
        assertEquals("bar", again.getLocalString("names", null));
        Map<String, String> remote = new HashMap<>();
        remote.put("names", "baz");
        OrangeConfig.getInstance().updateConfig("so_loader_group", remote);
        // getValue prefers the config center's value, while getLocalString still returns the
        // stored one.
        assertEquals("baz", again.getValue("names", ""));
        assertEquals("bar", again.getLocalString("names", ""));
    }

    @Test
    public void configCenterUpdatesSyncSwitchAndWaitTime() {
        OrangeConfigStore store = new OrangeConfigStore(app);
        // The stored "false" is replaced by the pushed "true", and the change is logged under the
        // SoLoader tag.
        store.putValue("switch", "false");

        Map<String, String> remote = new HashMap<>();
        remote.put("switch", "true");
        remote.put("if_has_wait_time", "250");
        OrangeConfig.getInstance().updateConfig("so_loader_group", remote);
        assertTrue(ShadowLog.getLogsForTag("SoLoader").stream().anyMatch(item -> item.msg.equals("soLoader switched on")));
        assertEquals("true", store.getLocalString("switch", null));
        // if_has_wait_time is pushed but not written to the preferences under that key.
        assertNull(store.getLocalString("if_has_wait_time", null));
    }

    @Test
    public void updateResponseDownloadsPatchesFromLoopbackAndReloadsThemFromCache() throws Exception {
        String cpu = PatchUtils.getCpuType();
        byte[] so = "so-v2".getBytes("UTF-8");
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            // Two entries sit under the current CPU's folder and one under another folder; only
            // foo and bar get handles.
            for (String entry : Arrays.asList(cpu + "/libfoo.so", cpu + "/libbar.so", "other-cpu/libbaz.so")) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(("zip " + entry).getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        Map<String, byte[]> files = new HashMap<>();
        files.put("/libfoo.so", so);
        files.put("/p3.zip", zipBytes.toByteArray());
        AtomicInteger hits = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // Unknown paths such as /p4.tar get a 404, and -1 tells HttpServer the reply has no
            // body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Three patches are offered: libfoo.so at version 2 and p3.zip at version 3, each with its
        // md5, and p4.tar with no md5, which yields no handle.
        String response = "{\"data\":{\"hasUpdate\":\"true\",\"sopatch\":{\"baseVersion\":\"1.0.1\",\"solist\":["
                + "{\"name\":\"libfoo.so\",\"downloadUrl\":\"" + base + "/libfoo.so\",\"md5\":\"" + md5(so) + "\",\"patchVersion\":\"2\"},"
                + "{\"name\":\"p3.zip\",\"downloadUrl\":\"" + base + "/p3.zip\",\"md5\":\"" + md5(zipBytes.toByteArray()) + "\",\"patchVersion\":\"3\"},"
                + "{\"name\":\"p4.tar\",\"downloadUrl\":\"" + base + "/p4.tar\",\"patchVersion\":\"4\"}]}}}";
        OrangeConfigStore store = new OrangeConfigStore(app);

        Map<String, SoHandle> handles = store.parseUpdateResponse(JSON.parseObject(response));

        // foo comes twice: the zip's version 3 wins over the single file's version 2.
        assertEquals(new HashSet<>(Arrays.asList("foo", "bar")), handles.keySet());
        assertEquals("3", handles.get("foo").getVersion());
        // The library names are also saved, comma-joined, under the names key.
        assertEquals(new HashSet<>(Arrays.asList("foo", "bar")),
                new HashSet<>(Arrays.asList(store.getLocalString("names", "").split(","))));
        File barFile = ((SoPatch) handles.get("bar")).file;
        // Zip entries are extracted below dir_soLoader, under the app version, then 3 twice, then
        // the CPU folder.
        assertTrue(barFile.getPath().endsWith("dir_soLoader/1.0.1/3/3/" + cpu + "/libbar.so"));
        assertEquals("zip " + cpu + "/libbar.so", new String(java.nio.file.Files.readAllBytes(barFile.toPath()), "UTF-8"));
        // The single-file patch is placed in the so cache directory under its own name.
        assertTrue(new File(SoLoaderContext.getInstance().getSoCacheDir(), "libfoo.so").isFile());
        int downloads = hits.get();
        // Two hits are libfoo.so and p3.zip, so p4.tar is never requested.
        assertEquals(2, downloads);

        // A fresh store rebuilds the same handles, pointing at the same files, from saved state
        // without contacting the server again.
        Map<String, SoHandle> reloaded = new OrangeConfigStore(app).loadHandles();
        assertEquals(handles.keySet(), reloaded.keySet());
        assertEquals(((SoPatch) handles.get("foo")).file, ((SoPatch) reloaded.get("foo")).file);
        assertEquals(downloads, hits.get());

        // A rollback response gives an empty map, while a baseVersion other than the app's 1.0.1
        // gives null.
        assertTrue(store.parseUpdateResponse(JSON.parseObject(
                "{\"data\":{\"hasUpdate\":\"true\",\"sopatch\":{\"rollback\":\"true\"}}}")).isEmpty());
        assertNull(store.parseUpdateResponse(JSON.parseObject(
                "{\"data\":{\"hasUpdate\":\"true\",\"sopatch\":{\"baseVersion\":\"0.9\",\"solist\":[{}]}}}")));
    }

    /**
     * Computes the lowercase hex MD5 that is written into the md5 fields of the update response.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
