/*
 * Checks the image viewer's share and set-as-wallpaper buttons against images downloaded from the
 * frames StubServer. open builds the FrameItem list, starts the activity at the second item and
 * waits until its picture has loaded; only then do the buttons have an image to save. NATIVE
 * graphics mode makes the bitmaps real, so saved output can be checked by its JPEG bytes. The
 * tests cover sharing through a content URI, set-as through a MediaStore insert, failure when
 * neither the folder nor MediaStore accepts the image, and presses before any image has loaded.
 */
package com.example.whtsainsatafacebbokdownloder.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.MediaStoreStandIn;
import com.example.whtsainsatafacebbokdownloder.activity.ViewQuotesActivity;
import com.example.whtsainsatafacebbokdownloder.home.HomeTestSupport;
import com.example.whtsainsatafacebbokdownloder.model.FrameItem;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.mobiapps.statusdavetogallery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import stubserver.StubServer;

/** ViewQuotesActivity over two images served by the stub frames API, opened at the second. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewQuotesTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private ViewQuotesActivity activity;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.freshApp();
        // Two images in category 1, Love, so Love_00 and Love_01 exist on the server.
        HomeTestSupport.category(data.getRoot(), 1, "Love", 2);
        server = HomeTestSupport.startServer(data.getRoot());
    }

    @After
    public void tearDown() {
        HomeTestSupport.stop(server);
    }

    private ImageView open(String secondImage) throws InterruptedException {
        ArrayList<FrameItem> list = new ArrayList<>();
        for (String name : new String[]{"Love_00.png", secondImage}) {
            FrameItem item = new FrameItem();
            item.setImgFullUrl("http://frames-api.example/frames/1_Love/" + name);
            list.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewQuotesActivity.class)
                .putExtra("arr", list).putExtra("pos", 1);
        activity = Robolectric.buildActivity(ViewQuotesActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // Pages are tagged View plus their position, so View1 is the second image's page.
        ImageView image = pager.findViewWithTag("View1").findViewById(R.id.imageView);
        // The drawable arrives only after the download, so the buttons are pressed only once it is
        // set.
        HomeTestSupport.waitUntil(() -> image.getDrawable() != null);
        return image;
    }

    @Test
    public void shareSavesTheShownImageAsJpegAndSendsItsContentUri() throws Exception {
        open("Love_01.png");
        activity.findViewById(R.id.share).performClick();
        // The shared file is saved in the app folder under the image's own name, .png included.
        File saved = new File(Environment.getExternalStorageDirectory(), AppConfig.appFolderName + "/Love_01.png");
        try (FileInputStream in = new FileInputStream(saved)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the image was written as JPEG
            // despite the .png name.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The URI's authority is the app's package name.
        assertEquals("com.mobiapps.statusdavetogallery", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("Love_01.png"));
    }

    @Test
    public void setAsWallpaperPutsTheImageInMediaStoreAndOpensSetAs() throws Exception {
        MediaStoreStandIn media = MediaStoreStandIn.register();
        open("Love_01.png");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The set-as image is expected to be written to this row's URI, which the assertion on
        // lastInserted below ties to the insert.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), jpeg);
        activity.findViewById(R.id.setAsWallpaper).performClick();
        assertEquals((byte) 0xFF, jpeg.toByteArray()[0]);
        assertEquals((byte) 0xD8, jpeg.toByteArray()[1]);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // Set-as is started for a result through a chooser with this title, wrapping ATTACH_DATA
        // on the inserted row.
        assertEquals("Set as:", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(media.lastInserted, attach.getData());
        assertEquals("image/*", attach.getType());
    }

    /** A MediaStore that takes no new image, as when storage is denied or full. */
    public static class RefusingMediaStore extends MediaStoreStandIn {
        /**
         * A null URI from insert is how a refused image reaches the activity.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    @Test
    public void whenTheImageCantBeSavedShareAndSetAsSaySoAndOpenNothing() throws Exception {
        // Registered under MediaStore's authority, so the activity's inserts reach this provider.
        Robolectric.buildContentProvider(RefusingMediaStore.class).create(MediaStore.AUTHORITY);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // A plain file where the app folder's parent directory should be keeps the folder from
        // being created, so the share file cannot be written either.
        new File(root, new File(AppConfig.appFolderName).getParent()).createNewFile();
        open("Love_01.png");
        activity.findViewById(R.id.share).performClick();
        assertEquals("Something Is Wrong", ShadowToast.getTextOfLatestToast());
        // Reset so that the next check sees only the toast from set-as.
        ShadowToast.reset();
        activity.findViewById(R.id.setAsWallpaper).performClick();
        assertEquals("Something Is Wrong", ShadowToast.getTextOfLatestToast());
        // Neither button started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void beforeTheImageHasLoadedBothButtonsSayPleaseWaitOrNoInternet() throws Exception {
        ArrayList<FrameItem> list = new ArrayList<>();
        FrameItem item = new FrameItem();
        // missing.png is not among the served images, so it never loads.
        item.setImgFullUrl("http://frames-api.example/frames/1_Love/missing.png");
        list.add(item);
        activity = Robolectric.buildActivity(ViewQuotesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewQuotesActivity.class).putExtra("arr", list)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.share).performClick();
        // Share pressed before the image has loaded answers with please wait.
        assertEquals(activity.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
        HomeTestSupport.setOnline(false);
        activity.findViewById(R.id.setAsWallpaper).performClick();
        // Once offline, set-as answers with no internet instead.
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
