/*
 * Holds steps shared by the Facebook tests: the download folder under external storage, writing a
 * zero-filled file of a given size, starting FacebookMainActivity with its looper drained, and
 * polling the looper until a condition holds.
 */
package com.example.whtsainsatafacebbokdownloder.facebook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookMainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the Facebook tests. */
final class FacebookTestSupport {

    private FacebookTestSupport() {
    }

    /** Where the Facebook screen keeps its downloads. */
    static File videoDir() {
        return new File(Environment.getExternalStorageDirectory(), "All Status Downloader/Video Story");
    }

    static File writeFile(File file, int size) throws IOException {
        // Missing parent folders are created; mkdirs returning false because they already exist is
        // ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is all zero bytes; only the length matters to the tests.
            out.write(new byte[size]);
        }
        return file;
    }

    static FacebookMainActivity startMain() {
        FacebookMainActivity activity = Robolectric.buildActivity(FacebookMainActivity.class).setup().get();
        // Runs the work the activity posted while it was being created.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper, letting its clock and background threads move on, until done holds (at most 15 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time, because the looper's clock is simulated and only
        // moves when idled.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // Each round moves the simulated clock 100 ms and runs what is due. The real sleep
            // then gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
