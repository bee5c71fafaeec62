/*
 * Starts the app end to end with native graphics on a 360x640 dp screen. It watches the splash's
 * four images appear in order while stepping time 100 ms at a time until the splash starts home.
 * It then builds home from that intent, waits until the quotes grid has loaded its cells through
 * the HTTP proxy, and renders the window to a PNG. The proxy is either an external server named by
 * stub.proxy or a StubServer started here; tearDown stops whichever was used.
 */
package com.example.whtsainsatafacebbokdownloder.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.activity.MainActivity;
import com.example.whtsainsatafacebbokdownloder.activity.SplashScreenActivity;
import com.mobiapps.statusdavetogallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

/**
 * Starts the app as a user would: the splash, then the home screen, whose picture is written to
 * target/home-screen.png. With -Dstub.proxy=HOST:PORT it uses that running stub server, otherwise
 * it serves stubs/sample-data itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

    /**
     * Stays null when an external proxy is used; HomeTestSupport.stop accepts null.
     */
    private StubServer server;

    @After
    public void tearDown() {
        HomeTestSupport.stop(server);
    }

    @Test
    public void splashFadesInItsImagesThenOpensHome() throws Exception {
        HomeTestSupport.freshApp();
        String proxy = System.getProperty("stub.proxy");
        if (proxy != null && !proxy.isEmpty()) {
            HomeTestSupport.useProxy(proxy.split(":")[0], Integer.parseInt(proxy.split(":")[1]));
        } else {
            server = HomeTestSupport.startServer(new File("stubs/sample-data"));
        }

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // MyApplication put the bundled font in place of every default family.
        assertSame(Typeface.DEFAULT, Typeface.MONOSPACE);
        assertSame(Typeface.SERIF, Typeface.SANS_SERIF);
        // Each image shows only after the one before it, and each count of shown images is seen.
        Set<Integer> shownCounts = new HashSet<>();
        int[] images = {R.id.ivImg1, R.id.ivImg2, R.id.ivImg3, R.id.ivImg4};
        Intent next = null;
        // At most 100 steps of 100 ms, which gives the splash 10 s of simulated time to start
        // home.
        for (int i = 0; i < 100 && next == null; i++) {
            int shown = 0;
            // Counts the leading visible images; the loop below then requires every later one to
            // be INVISIBLE, which proves they appear in order.
            while (shown < 4 && splash.findViewById(images[shown]).getVisibility() == View.VISIBLE) {
                shown++;
            }
            for (int j = shown; j < 4; j++) {
                assertEquals(View.INVISIBLE, splash.findViewById(images[j]).getVisibility());
            }
            shownCounts.add(shown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Only counts 2, 3 and 4 must each be seen at some step; the set is shown in the failure
        // message.
        assertTrue(shownCounts.toString(), shownCounts.containsAll(Arrays.asList(2, 3, 4)));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Finished, so back from home does not return to it.
        assertTrue(splash.isFinishing());

        // Home is built from the splash's own intent, so it receives whatever extras the splash
        // put in.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView grid = home.findViewById(R.id.rvQuotes);
        // Waits until the last bound cell's loader is no longer visible, so the picture shows
        // loaded cells.
        HomeTestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0
                && grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.aviChildLoader).getVisibility() != View.VISIBLE);

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which follows the configured screen qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + png);
        // Checked only after the PNG is written, so a failing run still leaves the picture for
        // inspection.
        assertTrue("the home grid stayed empty", grid.getChildCount() > 0);
    }
}
