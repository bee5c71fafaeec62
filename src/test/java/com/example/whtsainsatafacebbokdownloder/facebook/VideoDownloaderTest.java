/*
 * Runs VideoDownloader against pages that StubServer serves on a loopback port from a temporary
 * folder. The https_clip page holds a 50,000-byte video; private_post yields no video URL. Each
 * test starts a download with a dialog built from download_dialog and the activity's static search
 * field. It then polls with idleUntil for the toast that ends the flow. On success the test checks
 * the saved copy, the cleared field and clipboard, the return to tab 0 and the refreshed Downloads
 * list.
 */
package com.example.whtsainsatafacebbokdownloder.facebook;

import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.idleUntil;
import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.startMain;
import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.videoDir;
import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.writeFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.example.whtsainsatafacebbokdownloder.MediaStoreStandIn;
import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookMainActivity;
import com.example.whtsainsatafacebbokdownloder.facebook.download.VideoDownloader;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.VideoListFragment;
import com.mobiapps.statusdavetogallery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** VideoDownloader against Facebook-style pages served by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StubServer server;
    private File video;
    private FacebookMainActivity activity;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        File data = temp.newFolder();
        // The downloader turns http into https for URLs without "https", so this page's name
        // keeps the server's plain http URL as it is.
        video = writeFile(new File(data, "facebook/https_clip/video.mp4"), 50_000);
        new File(data, "facebook/private_post").mkdirs();
        Files.write(new File(data, "facebook/private_post/single.html").toPath(),
                "<meta property='og:video:url' content='https://x/v.mp4'>\n".getBytes());
        // startDownload reads the actual port back through getPort().
        server = StubServer.start(data, 0);
        MediaStoreStandIn.register();
        activity = startMain();
        // As FacebookMainActivity builds its own.
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.download_dialog);
    }

    @After
    public void tearDown() {
        // Stops the server so it does not outlast the test.
        server.stop();
    }

    private void startDownload(String page) {
        new VideoDownloader(activity, "http://127.0.0.1:" + server.getPort() + "/facebook/" + page, dialog,
                FacebookMainActivity.searchEditText).startDownload();
    }

    @Test
    public void pageVideoIsDownloadedListedAndShown() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A Facebook link is put on the clipboard so the test can see it cleared after success.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.facebook.com/watch/?v=1"));
        FacebookMainActivity.searchEditText.setText("https://www.facebook.com/watch/?v=1");
        // Starting from tab 2 shows that success switches the pager back to tab 0.
        FacebookMainActivity.viewPager.setCurrentItem(2);
        startDownload("https_clip");
        idleUntil(() -> "Download Sucesss".equals(ShadowToast.getTextOfLatestToast()));

        File[] saved = videoDir().listFiles();
        assertEquals(1, saved.length);
        // Saved names are Facebook_, then eight digits, an underscore, six digits and .mp4.
        assertTrue(saved[0].getName().matches("Facebook_\\d{8}_\\d{6}\\.mp4"));
        // The saved file must match the served video byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved[0].toPath()));
        // The dialog handed to the downloader was shown during the download.
        assertTrue(ShadowDialog.getShownDialogs().contains(dialog));
        assertEquals("", FacebookMainActivity.searchEditText.getText().toString());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, FacebookMainActivity.viewPager.getCurrentItem());
        assertEquals(1, VideoListFragment.adapter.getItemCount());
        assertEquals(saved[0].getAbsolutePath(), VideoListFragment.adapter.videos.get(0).getPath());
    }

    @Test
    public void pageWithoutVideoUrlSendsToFacebookTab() throws Exception {
        startDownload("private_post");
        idleUntil(() -> "Private Post Please Login First..".equals(ShadowToast.getTextOfLatestToast()));
        // When the page yields no video URL, the downloader moves the pager to the Facebook tab so
        // the user can log in there.
        assertEquals(1, FacebookMainActivity.viewPager.getCurrentItem());
    }

    @Test
    public void singleQuotedVideoUrlCountsAsNoUrl() throws Exception {
        // The background step runs on the calling thread, so the page is read inside
        // startDownload.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This page's meta tag quotes its content with single quotes. The test expects that to be
        // treated like a page with no URL.
        startDownload("private_post/single.html");
        idleUntil(() -> "Private Post Please Login First..".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoGoneAfterPageReadToastsFailure() throws Exception {
        // The page is read at once; its result then waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startDownload("https_clip");
        // Order matters here. The page was already read synchronously, and its result is still
        // waiting on the main looper. Deleting the video now makes the later fetch of the file
        // fail.
        assertTrue(video.delete());
        idleUntil(() -> activity.getString(R.string.download_files_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
