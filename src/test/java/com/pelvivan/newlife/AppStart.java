/*
 * Runs the Robolectric start-up walk-through from a plain main method. JUnitCore executes the
 * nested Run class, whose runner annotation supplies the Android sandbox. main then turns the
 * result into the process exit code. Run.start drives the launch chain, advancing the main looper
 * between steps. Its print helper dumps the final view tree one line per view.
 */
package com.pelvivan.newlife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivan.newlife.api.ApiService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as the host would. Starts the server replacement on 127.0.0.1, points the
 * app's base-URL setting at it, launches the manifest's launcher activity under Robolectric, lets the
 * splash route on, then prints the screen it lands on and writes a PNG of it under target/.
 * Run with: mvn -q test-compile exec:exec@start
 */
public class AppStart {

    /**
     * Each failure's stack trace goes to stderr. The process exits 1 if any test failed and 0
     * otherwise, so a calling build step can react.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes root.draw paint real pixels, so the PNG shows the screen rather
     * than a blank bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            StubServer server = StubServer.start();
            // The finally block stops the server even when launching or drawing throws.
            try {
                // Set before any activity exists, so every request the app makes during start-up
                // goes to the local server.
                ApiService.BASE_URL = server.baseUrl();
                System.out.println("Server replacement at " + server.baseUrl());
                String pkg = RuntimeEnvironment.getApplication().getPackageName();
                Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
                // setup() takes the activity through create, start, resume and visible, as a real
                // launch would.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
                System.out.println("Launched " + activity.getClass().getSimpleName());
                // Advances the paused main looper by three seconds of simulated time, so delayed
                // posts such as the splash's routing can fire.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Intent next;
                // getNextStartedActivity removes each intent it returns. The loop follows the
                // chain of started screens until the current one starts nothing more.
                while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    System.out.println("Routed to " + activity.getClass().getSimpleName());
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
                // Thirty rounds of 100 ms of real time, about three seconds in all, each followed
                // by running whatever reached the main looper meanwhile.
                for (int i = 0; i < 30; i++) { // images load on background threads and land on the main looper
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                View root = activity.getWindow().getDecorView();
                System.out.println("Screen: " + activity.getClass().getSimpleName());
                print(root, "  ");
                // Bitmap.createBitmap throws on a zero size, so an unmeasured root still yields a
                // 1×1 image.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // Relative to the working directory, so the file lands under target/ of the module
                // that was run.
                File png = new File("target/start-screen.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Wrote " + png.getAbsolutePath());
            } finally {
                server.stop();
            }
        }

        private static void print(View view, String indent) {
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                try {
                    // getResourceEntryName throws for ids with no resource entry; the catch keeps
                    // just the class name for those.
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (Exception ignored) {
                    // an id made in code has no name
                }
            }
            if (view.getVisibility() != View.VISIBLE) {
                line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
            }
            // Only non-empty text is quoted, so empty labels add no noise.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Each level of nesting adds two spaces of indent.
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
