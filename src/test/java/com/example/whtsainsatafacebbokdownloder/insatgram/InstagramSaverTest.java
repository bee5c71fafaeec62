/*
 * Drives the Instagram saver screen end to end. A link typed into the search field and a click on
 * the download button make the activity look the post up on a local StubServer. It then writes the
 * post's media into the save folder, reports each file to MediaStoreStandIn and stores a row in
 * the posts table. setUp points the static AppConfig.instagramBaseUrl at the server before the
 * activity is built, and tearDown puts it back. Each test checks the files, database, grid,
 * dialogs or toasts for one path: success, a bad link, an unknown post, an unwritable folder or no
 * network.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram;

import static com.example.whtsainsatafacebbokdownloder.insatgram.InstagramTestSupport.saveDir;
import static com.example.whtsainsatafacebbokdownloder.insatgram.InstagramTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.MediaStoreStandIn;
import com.example.whtsainsatafacebbokdownloder.insatgram.adapter.InstagramPostAdapter;
import com.example.whtsainsatafacebbokdownloder.insatgram.activity.MainActivitySaverInstagram;
import com.example.whtsainsatafacebbokdownloder.insatgram.database.InstagramDbHelper;
import com.example.whtsainsatafacebbokdownloder.insatgram.dialogs.DownloadProgressDialog;
import com.example.whtsainsatafacebbokdownloder.insatgram.dialogs.MessageProgressDialog;
import com.example.whtsainsatafacebbokdownloder.insatgram.model.MediaItem;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.google.gson.Gson;
import com.mobiapps.statusdavetogallery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** A pasted post link is looked up on the stub server, downloaded and stored. */
@RunWith(RobolectricTestRunner.class)
public class InstagramSaverTest {
    /**
     * Root the StubServer serves from; the video test compares a saved file's length with the
     * post's file under instagram/CVideo003 in this folder.
     */
    private static final File DATA = new File("stubs/sample-data");
    private StubServer server;
    private MainActivitySaverInstagram activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which getPort then reports for the base URL.
        server = StubServer.start(DATA, 0);
        // The base URL is a static field, so it is set before the activity is built and reset in
        // tearDown; otherwise later tests would keep using the address of a stopped server.
        AppConfig.instagramBaseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        // Registered before the activity starts so that the media scans of saved files land in
        // MediaStoreStandIn.SCANNED.
        MediaStoreStandIn.register();
        // visible() shows the window, which the isShown check on the empty-state view relies on.
        activity = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup().visible().get();
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.instagramBaseUrl = "https://www.instagram.com/";
    }

    private void tapDownload(String link) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(link);
        // Idling the main looper runs what the click posted; network work may still be pending
        // when this returns.
        activity.findViewById(R.id.rtDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(String link) throws Exception {
        tapDownload(link);
        // The search field is cleared once a save finishes, so an empty field is the signal that
        // the next link can be entered.
        waitFor(() -> ((EditText) activity.findViewById(R.id.et_search)).length() == 0);
    }

    @Test
    public void savesImageAlbumAndVideoPostsNewestFirst() throws Exception {
        // The three saves show that a query string after the id, a host without www and a reel
        // path are all accepted.
        tapDownload("https://www.instagram.com/p/CImage001/?igshid=abc");
        waitFor(() -> ((EditText) activity.findViewById(R.id.et_search)).length() == 0);
        // Both the lookup dialog and the download dialog must have been shown at some point; this
        // does not check that they are still open.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MessageProgressDialog));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DownloadProgressDialog));
        save("https://instagram.com/p/CAlbum002/");
        save("https://www.instagram.com/reel/CVideo003/");

        // Saved files are named post id, underscore, 1-based media index and the media type's
        // extension, so the two-image album gives _1 and _2.
        for (String name : new String[]{"CImage001_1.jpg", "CAlbum002_1.jpg", "CAlbum002_2.jpg", "CVideo003_1.mp4"}) {
            File saved = new File(saveDir(), name);
            assertTrue(name, saved.isFile());
            waitFor(() -> MediaStoreStandIn.SCANNED.contains(saved.getAbsolutePath()));
        }
        // Equal lengths show the video bytes were copied whole from the server.
        assertEquals(new File(DATA, "instagram/CVideo003/1.mp4").length(), new File(saveDir(), "CVideo003_1.mp4").length());

        try (Cursor c = new InstagramDbHelper(activity).getReadableDatabase().rawQuery("SELECT username, caption, media FROM posts WHERE id = ?", new String[]{"CVideo003"})) {
            assertTrue(c.moveToFirst());
            assertEquals("video_user", c.getString(0));
            // The caption is stored Base64-encoded, with default flags, over its UTF-8 bytes.
            assertEquals("A short video post", new String(Base64.decode(c.getString(1), 0), StandardCharsets.UTF_8));
            MediaItem[] media = new Gson().fromJson(c.getString(2), MediaItem[].class);
            assertEquals(1, media.length);
            // In stored MediaItems the mimeType field carries the post id, and the adapter below
            // is checked the same way.
            assertEquals("CVideo003", media[0].getMimeType());
            assertTrue(media[0].isDownloaded());
            assertEquals(new File(saveDir(), "CVideo003_1.mp4").getAbsolutePath(), media[0].getLocalPath());
            // For a video the title holds the path of a preview image, which must exist on disk.
            assertTrue(new File(media[0].getTitle()).isFile());
        }

        RecyclerView grid = activity.findViewById(R.id.rlvPosts);
        InstagramPostAdapter adapter = (InstagramPostAdapter) grid.getAdapter();
        // The grid lists one entry per media item, not per post: 1 + 2 + 1 = 4, newest post first,
        // so index 2 is the album's second image and index 3 the first post saved.
        assertEquals(4, adapter.getItemCount());
        assertEquals("CVideo003", adapter.mediaItems.get(0).getMimeType());
        assertEquals("CAlbum002", adapter.mediaItems.get(1).getMimeType());
        assertEquals("CImage001", adapter.mediaItems.get(3).getMimeType());
    }

    @Test
    public void otherLinksAndUnknownPostsToastAndStoreNothing() throws Exception {
        tapDownload("https://www.example.com/p/CImage001/");
        // A host other than Instagram is rejected before any request, so the toast is already
        // there without waiting.
        assertEquals(activity.getString(R.string.invalid_post_link), ShadowToast.getTextOfLatestToast());

        tapDownload("https://www.instagram.com/p/NoSuchPost/");
        // An unknown id fails only after the server answers, hence the wait.
        waitFor(() -> activity.getString(R.string.insta_post_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, InstagramTestSupport.rows(new InstagramDbHelper(activity), "NoSuchPost"));
        // With nothing saved, the empty-state view stays on screen.
        assertTrue(activity.findViewById(R.id.llNodata).isShown());
    }

    @Test
    public void mediaThatCannotBeSavedStoresNothing() throws Exception {
        saveDir().getParentFile().mkdirs();
        // A plain file at the save folder's path keeps the folder from being created, so writing
        // media must fail.
        assertTrue(saveDir().createNewFile());
        tapDownload("https://www.instagram.com/p/CImage001/");
        waitFor(() -> activity.getString(R.string.download_files_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure no progress dialog may be left open.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(0, InstagramTestSupport.rows(new InstagramDbHelper(activity), "CImage001"));
    }

    @Test
    public void offlineToastsAndLooksNothingUp() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity stops before any lookup.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapDownload("https://www.instagram.com/p/CImage001/");
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // No dialog was ever shown, which proves nothing was looked up.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
