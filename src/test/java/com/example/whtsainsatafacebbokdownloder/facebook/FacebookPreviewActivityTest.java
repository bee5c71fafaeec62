/*
 * Opens FacebookPreviewActivity the way a user does. setUp writes a 2 KB Facebook_1.mp4 into the
 * download folder, starts the main activity, lays out the Downloads list so its row exists, and
 * clicks the row. The preview is then built from the intent that click started. The tests check
 * playback, share, set status and delete. FileProvider roots are cleared first so content URIs
 * point into this test's storage folder.
 */
package com.example.whtsainsatafacebbokdownloder.facebook;

import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.startMain;
import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.videoDir;
import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.example.whtsainsatafacebbokdownloder.MediaStoreStandIn;
import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookMainActivity;
import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookPreviewActivity;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.VideoListFragment;
import com.mobiapps.statusdavetogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** FacebookPreviewActivity opened from a Downloads row: playback, share, set status and delete. */
@RunWith(RobolectricTestRunner.class)
public class FacebookPreviewActivityTest {

    private File video;
    private FacebookPreviewActivity preview;

    @Before
    public void setUp() throws Exception {
        MediaStoreStandIn.clearFileProviderRoots();
        MediaStoreStandIn.register();
        video = writeFile(new File(videoDir(), "Facebook_1.mp4"), 2048);
        FacebookMainActivity main = startMain();
        View list = VideoListFragment.videoList;
        // The RecyclerView binds no rows until it is measured and laid out; 480×800 px leaves room
        // for the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        VideoListFragment.videoList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent the row click started carries the video's path to the preview.
        Intent open = shadowOf(main).getNextStartedActivity();
        preview = Robolectric.buildActivity(FacebookPreviewActivity.class, open).setup().get();
    }

    @Test
    public void playsFileAndPlayPauseToggles() {
        VideoView player = preview.findViewById(R.id.videoview);
        // The player receives the file path itself, not a content URI.
        assertEquals(video.getAbsolutePath(), shadowOf(player).getVideoPath());
        // Playback starts as soon as the activity is set up.
        assertTrue(player.isPlaying());
        View button = preview.findViewById(R.id.ivVideo);
        // ivVideo toggles playback: the first click pauses and the second resumes.
        button.performClick();
        assertFalse(player.isPlaying());
        button.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void shareSendsContentUri() {
        preview.findViewById(R.id.imgShareStatus).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream URI is served under an authority equal to the app's package name, not as a
        // file URI.
        assertEquals(preview.getPackageName(), stream.getAuthority());
    }

    @Test
    public void setAsStatusTargetsFacebookOrToasts() {
        View button = preview.findViewById(R.id.imgSetStatus);
        button.performClick();
        Intent send = shadowOf(preview).getNextStartedActivity();
        // Set status sends straight to the Facebook app's package, without a chooser.
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("video/*", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // With checkActivities(true), starting an intent that matches no activity throws, as on a
        // device without the app, and the preview answers with the not-found toast.
        shadowOf(preview.getApplication()).checkActivities(true);
        button.performClick();
        assertEquals(preview.getString(R.string.facebook_not_found_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksRemovesFileRefreshesListAndGoesBack() {
        preview.findViewById(R.id.imgDelete).performClick();
        // The file stays on disk until the confirmation is accepted.
        assertTrue(video.exists());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first idle runs what the click posted; this one also runs tasks delayed up to 500
        // ms, after which the file is gone and the preview finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(video.exists());
        // The only video is gone, so the Downloads list switches to its empty view.
        assertEquals(View.VISIBLE, VideoListFragment.noMediaLayout.getVisibility());
        assertTrue(preview.isFinishing());
    }
}
