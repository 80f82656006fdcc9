package com.taobao.live.pushsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.taobao.orange.OrangeConfig;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.boot.AppContext;

/** Shared setup for the push tests: app context, remote switches, waiting on the SDK's threads. */
public final class PushTestSupport {

    private PushTestSupport() {
    }

    /** Attaches the app context and sets the TLMainBundle switches as key, value pairs. */
    public static Application setUp(String... switches) {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().attach(app);
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i + 1 < switches.length; i += 2) {
            values.put(switches[i], switches[i + 1]);
        }
        OrangeConfig.getInstance().updateConfig("TLMainBundle", values);
        return app;
    }

    public static Intent message(String id, String body) {
        return new Intent().putExtra("id", id).putExtra("body", body);
    }

    /** Runs main-looper tasks until the condition holds; the SDK parses and loads on pool threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** A real PNG file of the given size, as a file URL. */
    public static String pngUrl(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        File file = File.createTempFile("push", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return "file://" + file.getAbsolutePath();
    }
}
