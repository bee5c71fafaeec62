/*
 * Tests the Instagram preview screen opened by tapping a grid cell in the saver activity.
 * openFromGrid builds the saver, clicks a cell's preview image, pauses the saver and builds the
 * preview from the intent it started, so the preview gets exactly the extras the grid sends. The
 * tests cover album paging and the caption toggle; copy, share, repost and delete; and playback,
 * where only the video on the shown page plays. After a delete, the saver controller is resumed to
 * check the grid reloads from the database.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram;

import static com.example.whtsainsatafacebbokdownloder.insatgram.InstagramTestSupport.rows;
import static com.example.whtsainsatafacebbokdownloder.insatgram.InstagramTestSupport.seedPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.MediaStoreStandIn;
import com.example.whtsainsatafacebbokdownloder.insatgram.adapter.InstagramPostAdapter;
import com.example.whtsainsatafacebbokdownloder.insatgram.activity.InstagramPreviewActivity;
import com.example.whtsainsatafacebbokdownloder.insatgram.activity.MainActivitySaverInstagram;
import com.example.whtsainsatafacebbokdownloder.insatgram.database.InstagramDbHelper;
import com.mobiapps.statusdavetogallery.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The preview opened from a grid item. */
@RunWith(RobolectricTestRunner.class)
public class InstagramPreviewTest {
    private final InstagramDbHelper db = new InstagramDbHelper(RuntimeEnvironment.getApplication());
    /**
     * Kept across the test so the saver can be resumed after the preview finishes.
     */
    private ActivityController<MainActivitySaverInstagram> saverController;

    /** The device creates the providers of the manifest at start; Robolectric leaves that to the test. */
    @Before
    public void createPicassoProvider() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MediaStoreStandIn.clearFileProviderRoots();
    }

    /** Taps the grid's item at position and starts the preview it asks for. */
    private InstagramPreviewActivity openFromGrid(int position) {
        saverController = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup().visible();
        MainActivitySaverInstagram saver = saverController.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = saver.findViewById(R.id.rlvPosts);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivPreviewMedia).performClick();
        // The saver is paused as it would be when another activity opens, so the later resume runs
        // its refresh.
        saverController.pause();
        Intent intent = shadowOf(saver).getNextStartedActivity();
        assertEquals(InstagramPreviewActivity.class.getName(), intent.getComponent().getClassName());
        InstagramPreviewActivity preview = Robolectric.buildActivity(InstagramPreviewActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    @Test
    public void pagesCaptionCopyShareRepostAndDelete() throws Exception {
        List<File> files = seedPost(db, "Album1", "album_user", "a long caption", false, 2);
        Thread.sleep(5);
        seedPost(db, "Single1", "single_user", "newer", false, 1);
        // the grid is Single1_1, Album1_1, Album1_2: the album's first item opens its first page
        InstagramPreviewActivity preview = openFromGrid(1);

        ViewPager pager = preview.findViewById(R.id.vwViewPager);
        // The album's two media become two pages, and the first page is shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.indicator).getVisibility());

        TextView caption = preview.findViewById(R.id.tvCaption);
        assertEquals("a long caption", caption.getText().toString());
        caption.performClick();
        // Tapping the caption toggles between unlimited lines and 3 lines.
        assertEquals(Integer.MAX_VALUE, caption.getMaxLines());
        caption.performClick();
        assertEquals(3, caption.getMaxLines());

        preview.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) preview.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a long caption", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        preview.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Share sends the file of the shown page, here the album's first item.
        assertTrue(stream.getPath().endsWith("Album1_1.jpg"));

        preview.findViewById(R.id.ivRepostInsta).performClick();
        Intent repost = shadowOf(preview).getNextStartedActivity();
        // The first repost succeeds because activity checking is still off; the intent names the
        // Instagram package explicitly.
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals("content", ((Uri) repost.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checking on, the same explicit intent has no handler, so the preview shows the
        // not-found toast.
        preview.findViewById(R.id.ivRepostInsta).performClick();
        assertEquals(preview.getString(R.string.instagram_not_found_msg), ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (File file : files) {
            assertFalse(file.exists());
        }
        assertEquals(0, rows(db, "Album1"));
        assertEquals(1, rows(db, "Single1"));
        // The preview finishes itself once its post is deleted.
        assertTrue(preview.isFinishing());

        // back on the Instagram screen, the grid shows only what is stored
        saverController.resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = saverController.get().findViewById(R.id.rlvPosts);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The remaining item's getMimeType returns the seeded key of the surviving post, Single1.
        assertEquals("Single1", ((InstagramPostAdapter) grid.getAdapter()).mediaItems.get(0).getMimeType());
    }

    @Test
    public void onlyTheShownVideoPlaysAndItsIconActsOnItsOwnPage() throws Exception {
        seedPost(db, "Video3", "video_user", "three videos", true, 3);
        InstagramPreviewActivity preview = openFromGrid(0);
        ViewPager pager = preview.findViewById(R.id.vwViewPager);
        // Pages 0 and 1 exist from the start; ViewPager builds the third only once the second is
        // current.
        VideoView first = pager.getChildAt(0).findViewById(R.id.vvPreviewMedia);
        VideoView second = pager.getChildAt(1).findViewById(R.id.vvPreviewMedia);
        assertTrue(first.isPlaying());
        assertFalse(second.isPlaying());

        // The icon pauses and resumes only its own page's video; the other page's video stays
        // stopped.
        pager.getChildAt(0).findViewById(R.id.ivVideo).performClick();
        assertFalse(first.isPlaying());
        assertFalse(second.isPlaying());
        pager.getChildAt(0).findViewById(R.id.ivVideo).performClick();
        assertTrue(first.isPlaying());

        // the swipe builds the third page; only the second plays
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isPlaying());
        assertTrue(second.isPlaying());
        // Once the current page changes, the previous video stops and the newly built third page
        // does not start.
        assertFalse(((VideoView) pager.getChildAt(2).findViewById(R.id.vvPreviewMedia)).isPlaying());
    }

    @Test
    public void singleVideoHidesTheDotsAndShowsTheVideoPage() throws Exception {
        seedPost(db, "Video1", "video_user", "a video", true, 1);
        InstagramPreviewActivity preview = openFromGrid(0);

        // With one media item, the page dots are hidden.
        assertEquals(View.GONE, preview.findViewById(R.id.indicator).getVisibility());
        ViewPager pager = preview.findViewById(R.id.vwViewPager);
        View page = pager.getChildAt(0);
        // A video page shows its VideoView and hides the image view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.vvPreviewMedia).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ivPreviewMedia).getVisibility());
    }
}
