/*
 * Helpers shared by the Instagram tests. waitFor polls a condition while draining the main looper,
 * and saveDir gives the folder the saver writes to. seedPost lays out a saved post on disk and in
 * the database the way the saver leaves it, and rows counts the stored rows for an id.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.example.whtsainsatafacebbokdownloder.insatgram.database.InstagramDbHelper;
import com.example.whtsainsatafacebbokdownloder.insatgram.model.MediaItem;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared bits of the Instagram tests: waiting, saved posts on disk. */
final class InstagramTestSupport {

    private InstagramTestSupport() {
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep, about 10 s, matching the failure message; each
        // round idles the main looper so that results posted from background work get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check, so a condition met during the final sleep still passes and an
        // unmet one fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }

    static File saveDir() {
        return new File(Environment.getExternalStorageDirectory(), "All Status Downloader/Instagram");
    }

    /** Stores a post as the saver does: files in the save folder, a row in posts. */
    static List<File> seedPost(InstagramDbHelper db, String id, String username, String caption, boolean video, int count) throws IOException {
        // The returned files are in creation order, each video followed by its preview.
        List<File> files = new ArrayList<>();
        ArrayList<MediaItem> items = new ArrayList<>();
        saveDir().mkdirs();
        for (int i = 1; i <= count; i++) {
            MediaItem item = new MediaItem();
            // As in saved posts, mimeType holds the post id; downloaded is true only for video
            // items, which also get a preview file as their title.
            item.setMimeType(id);
            item.setDownloaded(video);
            // Names follow the saver's scheme: id_1.jpg, id_2.jpg and so on, or id_1.mp4 plus
            // id_1_preview.jpg for a video.
            File local = write(new File(saveDir(), id + "_" + i + (video ? ".mp4" : ".jpg")));
            item.setLocalPath(local.getAbsolutePath());
            files.add(local);
            if (video) {
                File preview = write(new File(saveDir(), id + "_" + i + "_preview.jpg"));
                item.setTitle(preview.getAbsolutePath());
                files.add(preview);
            }
            items.add(item);
        }
        // The caption is encoded the way the saver stores it: Base64 with default flags over its
        // UTF-8 bytes.
        String encoded = android.util.Base64.encodeToString(caption.getBytes("UTF-8"), 0);
        // The thumbnail path points at none.jpg in the save folder, which this method never
        // writes.
        db.savePost(id, new File(saveDir(), "none.jpg").getAbsolutePath(), username, encoded, new Gson().toJson(items));
        return files;
    }

    static int rows(InstagramDbHelper db, String id) {
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT id FROM posts WHERE id = ?", new String[]{id})) {
            return c.getCount();
        }
    }

    private static File write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }
}
