/*
 * Checks the Downloads tab of FacebookMainActivity, whose rows come from MediaStore queries that
 * MediaStoreStandIn answers from the download folder. setUp writes Facebook_1.mp4 (3 KB, 65 s) and
 * Facebook_2.mp4 (100 bytes, 3,725 s). The tests check row text, the empty view, delete after
 * confirmation, share and opening the preview. VideoListFragment exposes its list, adapter and
 * empty layout as static fields, which the tests read directly.
 */
package com.example.whtsainsatafacebbokdownloder.facebook;

import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.startMain;
import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.videoDir;
import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.whtsainsatafacebbokdownloder.MediaStoreStandIn;
import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookMainActivity;
import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookPreviewActivity;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.VideoListFragment;
import com.mobiapps.statusdavetogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The Downloads tab lists the saved videos as MediaStore answers for them. */
@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {

    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        MediaStoreStandIn.clearFileProviderRoots();
        MediaStoreStandIn.register();
        first = writeFile(new File(videoDir(), "Facebook_1.mp4"), 3 * 1024);
        second = writeFile(new File(videoDir(), "Facebook_2.mp4"), 100);
        // 65,000 ms must show as 1:05.
        MediaStoreStandIn.DURATIONS.put(first.getName(), 65_000L);
        // 3,725,000 ms is 1 h 2 min 5 s and must show as 1:02:05, with an hours part.
        MediaStoreStandIn.DURATIONS.put(second.getName(), 3_725_000L);
    }

    /** The row of the video at position, the list being laid out first. */
    private static View row(int position) {
        // Without measure and layout, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        VideoListFragment.videoList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        VideoListFragment.videoList.layout(0, 0, 480, 800);
        return VideoListFragment.videoList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNameDurationAndSizeNewestRowFirst() {
        startMain();
        assertEquals(View.VISIBLE, VideoListFragment.videoList.getVisibility());
        assertEquals(View.GONE, VideoListFragment.noMediaLayout.getVisibility());
        assertEquals(2, VideoListFragment.adapter.getItemCount());
        // The provider answers Facebook_1 before Facebook_2, yet Facebook_1 is row 1: the list
        // shows the last answered row first.
        View row = row(1);
        assertEquals("Facebook_1.mp4", text(row, R.id.tvVideoName));
        assertEquals("Duration : 1:05", text(row, R.id.tvVideoDuration));
        // 3 × 1024 = 3072 bytes must show as 3 KB.
        assertEquals("Size : 3 KB", text(row, R.id.tvVideoSize));
        // The Glide target tag on the thumbnail shows that Glide was asked to load into it.
        assertTrue(row.findViewById(R.id.thumb_video).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null);
        assertEquals("Duration : 1:02:05", text(row(0), R.id.tvVideoDuration));
    }

    @Test
    public void noVideosShowsNoMediaView() {
        // With no files, the query cursor is empty, so the list is hidden and noMediaLayout is
        // shown.
        first.delete();
        second.delete();
        startMain();
        assertEquals(View.GONE, VideoListFragment.videoList.getVisibility());
        assertEquals(View.VISIBLE, VideoListFragment.noMediaLayout.getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() {
        FacebookMainActivity activity = startMain();
        row(1).findViewById(R.id.ivDelete).performClick();
        // Nothing is removed until the confirmation is accepted.
        assertTrue(first.exists());
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Advances the clock a second so delayed work after the delete runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(first.exists());
        assertTrue(second.exists());
        // Only the tapped row's file and entry are removed; the other video remains as the single
        // row.
        assertEquals(1, VideoListFragment.adapter.getItemCount());
        assertEquals(second.getAbsolutePath(), VideoListFragment.adapter.videos.get(0).getPath());
        assertEquals(activity.getString(R.string.files_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensChooserAndTapOpensPreview() {
        FacebookMainActivity activity = startMain();
        row(1).findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName(), stream.getAuthority());

        row(1).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the file's absolute path in the "pos" extra, not a list position.
        assertEquals(first.getAbsolutePath(), preview.getStringExtra("pos"));
    }
}
