/*
 * Tests the two ways a native library patch reaches the so cache: a local file named in a
 * properties config, and a file fetched over HTTP. setUp must initialise SoLoaderContext with the
 * application first, because the local so dir and the cache dir both come from it. Each patch is
 * built, prepare() is called, and the result is read back from isPrepared(), getName(), getState()
 * and the file field. The download test runs a JDK HttpServer on loopback, and tearDown stops it
 * after each test.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.taobao.soloader.SoHandle;
import com.taobao.soloader.SoLoaderContext;
import com.taobao.soloader.object.PatchObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SoPatchTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SoLoaderContext.getInstance().init(app);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void localPatchIsCopiedIntoTheCacheAndListedByPropertiesConfig() throws Exception {
        File localDir = new File(SoLoaderContext.getInstance().getLocalSoDir());
        File src = new File(localDir, "libfoo.so");
        Files.write(src.toPath(), "native".getBytes("UTF-8"));
        File props = new File(app.getFilesDir(), "so.properties");
        // names lists foo and missing, but only libfoo.so exists in the local dir, so the test
        // expects one handle, keyed foo.
        Files.write(props.toPath(), "names=foo,missing\nignore_local_config=false\n".getBytes("UTF-8"));

        PropertiesConfig config = new PropertiesConfig(props);
        assertTrue(config.isLocalConfigEnabled());
        Map<String, SoHandle> handles = config.loadHandles();
        assertEquals(1, handles.size());
        LocalSoPatch patch = (LocalSoPatch) handles.get("foo");
        // The name stays null until prepare(), which derives foo from libfoo.so and copies the
        // file into the cache dir.
        assertEquals(null, patch.getName());
        patch.prepare();
        assertTrue(patch.isPrepared());
        assertEquals("foo", patch.getName());
        assertEquals(new File(SoLoaderContext.getInstance().getSoCacheDir(), "libfoo.so"), patch.file);
        assertEquals("native", new String(Files.readAllBytes(patch.file.toPath()), "UTF-8"));

        // A patch whose source file is absent ends in the FAILED state with the message checked
        // below, and prepare() returns normally.
        LocalSoPatch missing = new LocalSoPatch(new File(localDir, "libnone.so"));
        missing.prepare();
        assertEquals(SoHandle.State.FAILED, missing.getState());
        assertEquals("src so file is not exist", missing.getState().message);
        assertFalse(new PropertiesConfig(new File(app.getFilesDir(), "none.properties")).isLocalConfigEnabled());
    }

    @Test
    public void downloadPatchIsFetchedFromLoopbackAndFailsOnBadChecksumOrUrl() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/libdl.so", exchange -> {
            byte[] body = "downloaded".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // With no md5 given, the fetched body is saved and the name dl is taken from the libdl.so
        // file name.
        DownloadSoPatch patch = new DownloadSoPatch(patchObject(base + "/libdl.so", null));
        patch.prepare();
        assertTrue(patch.isPrepared());
        assertEquals("dl", patch.getName());
        assertEquals("downloaded", new String(Files.readAllBytes(patch.file.toPath()), "UTF-8"));

        // An md5 of 00 does not match the body, so the patch fails. A path with no context on the
        // server gets a 404, which appears in the failure message.
        DownloadSoPatch badSum = new DownloadSoPatch(patchObject(base + "/libdl.so", "00"));
        badSum.prepare();
        assertEquals(SoHandle.State.FAILED, badSum.getState());
        DownloadSoPatch notFound = new DownloadSoPatch(patchObject(base + "/nothing.so", null));
        notFound.prepare();
        assertEquals(SoHandle.State.FAILED, notFound.getState());
        assertTrue(notFound.getState().message.contains("http 404"));
    }

    private static PatchObject patchObject(String url, String md5) {
        PatchObject po = new PatchObject();
        po.name = url.substring(url.lastIndexOf('/') + 1);
        po.downloadUrl = url;
        po.md5 = md5;
        po.baseVersion = "1.0.1";
        po.patchVersion = "1";
        return po;
    }
}
