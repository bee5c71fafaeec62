/*
 * Exercises the full-screen status player. Each test lists three statuses (image, video, image) in
 * the static list the player reads, opens the player at an index with matching extras, and then
 * pages, saves, deletes, shares or sets as status. One test instead starts the player from a tap
 * in the Saved tab of the real status screen and hands its result back so the tab reloads. Checks
 * read the save folder, the Download/Delete label, the latest toast and the activities the player
 * started.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.MediaStoreStandIn;
import com.example.whtsainsatafacebbokdownloder.whtsapp.WhatsappTabsTest;
import com.example.whtsainsatafacebbokdownloder.whtsapp.model.SavedStatus;
import com.mobiapps.statusdavetogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The player opened from a status tab: paging, save, delete, share and set-status. */
@RunWith(RobolectricTestRunner.class)
public class WhtsappVideoPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File saved;
    private final ArrayList<SavedStatus> list = new ArrayList<>();
    private WhtsappVideoPlayerActivity player;

    @Before
    public void makeStatuses() throws Exception {
        MediaStoreStandIn.clearFileProviderRoots();
        // Granted up front so the status screen that one test builds starts straight into its
        // tabs.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        saved = new File(Environment.getExternalStorageDirectory(), "All Status Downloader/Status Saver");
        statuses.mkdirs();
        // Both folders exist from the start; noSaveFolderYet removes the save folder again.
        saved.mkdirs();
        for (String name : new String[]{"a.jpg", "b.mp4", "c.png"}) {
            File f = new File(statuses, name);
            // Each file holds the bytes of its own name, so a copy can be checked byte for byte
            // against that name.
            Files.write(f.toPath(), name.getBytes());
            // list keeps the order a.jpg, b.mp4, c.png, and the indices used by the tests follow
            // it.
            list.add(new SavedStatus(f.getAbsolutePath()));
        }
    }

    /** Opens the player as a tab does on a tap: the list in videoList, the path and index as extras. */
    private void open(int position) {
        // The static list is assigned before the build, so the activity already has it when it is
        // created.
        WhtsappVideoPlayerActivity.videoList = list;
        Intent intent = new Intent(app, WhtsappVideoPlayerActivity.class)
                .putExtra("pos", list.get(position).getUrl()).putExtra("position", position);
        player = Robolectric.buildActivity(WhtsappVideoPlayerActivity.class, intent).setup().get();
        // Idles so the pager has laid out and reached the opening page.
        shadowOf(getMainLooper()).idle();
    }

    private RecyclerView pager() {
        return player.findViewById(R.id.recyclerViewVideo);
    }

    private void swipeTo(int position) {
        // scrollToPosition jumps without a fling, so the snap helper takes no part; the idle lets
        // the layout and its callbacks run.
        pager().scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
    }

    private String label() {
        // The label reads Download for an item without a copy in the save folder and Delete for
        // one with a copy, as the tests below show.
        return ((TextView) player.findViewById(R.id.txtDelete)).getText().toString();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private Uri stream(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void opensSnappingPagerAtTappedItem_videoPlays_imageShows() {
        open(1);
        LinearLayoutManager layout = (LinearLayoutManager) pager().getLayoutManager();
        assertEquals(RecyclerView.HORIZONTAL, layout.getOrientation());
        assertTrue(pager().getOnFlingListener() instanceof PagerSnapHelper);
        // The pager opens at the tapped index, 1, which is the video.
        assertEquals(1, layout.findFirstVisibleItemPosition());

        View page = layout.findViewByPosition(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rltVideoView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rltImgView).getVisibility());
        VideoView video = page.findViewById(R.id.videoPlayer);
        assertEquals(list.get(1).getUrl(), shadowOf(video).getVideoURIString());
        // Preparation is driven by hand with a new MediaPlayer; isPlaying then holds only if the
        // prepared listener starts the video.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());

        // Index 2 is c.png, so its page shows the image view and hides the video view.
        swipeTo(2);
        page = layout.findViewByPosition(2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rltImgView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rltVideoView).getVisibility());
    }

    @Test
    public void download_copiesShownFileIntoSaveFolder_andButtonTurnsToDelete() throws Exception {
        open(0);
        assertEquals("Download", label());
        click(R.id.imgDelete);
        // The copy's bytes equal the status's bytes, which spell its name, so the shown file is
        // copied unchanged.
        assertArrayEquals("a.jpg".getBytes(), Files.readAllBytes(new File(saved, "a.jpg").toPath()));
        assertEquals("Delete", label());
        assertEquals(app.getString(R.string.downlod_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFromSavedTab_returnsOkAndTheTabReloads() throws Exception {
        Files.write(new File(saved, "b.mp4").toPath(), "b.mp4".getBytes());
        // The save folder holds b.mp4, so the Saved tab lists it at 0, and the tap starts the
        // player for a result.
        WhtsappStatusMainActivity main = Robolectric.buildActivity(WhtsappStatusMainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        WhtsappStatusMainActivity.tabLayout.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        View tab = main.adapter.getItem(2).getView();
        RecyclerView grid = tab.findViewById(R.id.rvView);
        WhatsappTabsTest.touch(grid, 0, 50);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The player is built from the intent the tab started, not through open, so it runs with
        // the extras the tab supplied.
        player = Robolectric.buildActivity(WhtsappVideoPlayerActivity.class, started.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Delete", label());
        click(R.id.imgDelete);
        // The first click only asks for confirmation; the copy is kept until the positive button
        // is pressed.
        assertTrue(new File(saved, "b.mp4").exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(new File(saved, "b.mp4").exists());
        // Only the saved copy is removed; the status b.mp4 in the status folder remains.
        assertTrue(new File(list.get(1).getUrl()).exists());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // The tab does not reload by itself; the help pager stays hidden until the result reaches
        // the main activity.
        assertEquals(View.GONE, tab.findViewById(R.id.rv_helps).getVisibility());

        // Handing RESULT_OK back makes the tab reload; its folder is now empty, so the help pager
        // shows.
        shadowOf(main).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rv_helps).getVisibility());
    }

    @Test
    public void noSaveFolderYet_playerIsStillSetUp() {
        // File.delete removes only empty folders; saved is empty here, and once it is gone its
        // parent is empty too, so both are removed.
        saved.delete();
        saved.getParentFile().delete();
        open(0);
        assertNotNull(pager().getAdapter());
    }

    @Test
    public void swipe_buttonFollowsTheShownItem() {
        open(0);
        // After moving to index 1, the button acts on b.mp4, not on the item the player opened on.
        swipeTo(1);
        click(R.id.imgDelete);
        assertTrue(new File(saved, "b.mp4").exists());
        assertFalse(new File(saved, "a.jpg").exists());
        swipeTo(2);
        // c.png has no copy, so the label goes back to Download.
        assertEquals("Download", label());
    }

    @Test
    public void share_sendsChooserWithContentUriOfShownFile() {
        open(1);
        click(R.id.imgShareStatus);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("content://com.mobiapps.statusdavetogallery/external_files/WhatsApp/Media/.Statuses/b.mp4", stream(send).toString());
    }

    @Test
    public void share_missingFile_toastsNoVideo() {
        open(0);
        // The file is removed after the player opened, so the page exists but share finds no file
        // and toasts.
        new File(list.get(0).getUrl()).delete();
        click(R.id.imgShareStatus);
        assertEquals(app.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsStatus_targetsWhatsApp_orToastsWithoutIt() throws Exception {
        open(0);
        // With checkActivities on, a start that no activity resolves fails, so without a matching
        // target the player toasts wa_not_found_msg.
        shadowOf(app).checkActivities(true);
        click(R.id.imgSetStatus);
        assertEquals(app.getString(R.string.wa_not_found_msg), ShadowToast.getTextOfLatestToast());

        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataType("video/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        click(R.id.imgSetStatus);
        Intent sent = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("content://com.mobiapps.statusdavetogallery/external_files/WhatsApp/Media/.Statuses/a.jpg", stream(sent).toString());
        assertEquals("image/*", sent.getType());
        swipeTo(1);
        click(R.id.imgSetStatus);
        assertEquals("video/*", shadowOf(player).getNextStartedActivity().getType());
    }
}
