/*
 * Drives the host's start-up through BootRun and prints what appears. It opens the splash
 * activity, advances 500 ms and shows it, then accepts the consent view if there is one. It then
 * advances 2 s at a time and shows each activity that BootRun reports as started, until none
 * follows. After that it waits until the task "kl" appears in BootRun's task list, with a limit of
 * 20000, and advances 6000 more so later tasks can run. It prints the tasks and any failures. Each
 * show dumps the visible view tree and, when the decor view has a size, writes a PNG named after
 * the screen number.
 */
package com.brilevan.treasure;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilevan.treasure.splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the program as its host would: the launcher activity of the manifest on the manifest's
 * application. Accepts the first-run consent, follows each activity started, lets the boot, idle
 * and late tasks run, and prints the boot tasks in the order they ran and each screen; a PNG of
 * each screen goes to target/start-N-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {

    /**
     * Numbers the screens across the run, starting at 1. The number appears in the heading and in
     * the PNG name.
     */
    private int screens;

    @After
    public void finish() {
        // Finishes every activity the run started once the test ends.
        BootRun.finishAll();
    }

    @Test
    public void run() throws Exception {
        Activity activity = BootRun.start(SplashActivity.class);
        BootRun.advance(500);
        show(activity);
        // The consent view exists only on a first run. When it is absent the click and the extra
        // screen are skipped.
        View accept = activity.findViewById(R.id.dt_provision_accept);
        if (accept != null) {
            accept.performClick();
            BootRun.advance(100);
            show(activity);
        }
        // Each pass advances 2000 ms so that a pending start can happen, then follows the activity
        // it started. A null from followNext ends the loop.
        for (Activity next; ; activity = next) {
            BootRun.advance(2000);
            next = BootRun.followNext();
            if (next == null) {
                break;
            }
            show(next);
        }
        // The start-up screens are done by now. This waits for the task named "kl" before
        // advancing further.
        BootRun.runUntil(() -> BootRun.indexOf(BootRun.tasks(), "kl") >= 0, 20000);
        BootRun.advance(6000);
        System.out.println("boot tasks in the order they ran (task@thread):");
        for (String task : BootRun.tasks()) {
            System.out.println("  " + task);
        }
        for (String failure : BootRun.failed()) {
            System.out.println("  FAILED " + failure);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("screen " + (++screens) + ": " + activity.getClass().getName());
        print(root, "  ");
        // A decor view that hasn't been laid out has no size, so no bitmap is made. The tree is
        // still printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // For example, the first screen is written as target/start-1-SplashActivity.png.
            File png = new File("target", "start-" + screens + "-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  -> " + png);
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id or text are printed. The children of an unprinted group are still
        // visited, one level deeper in indent.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // Ids without a resource entry make this throw, so the raw number is printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }
}
