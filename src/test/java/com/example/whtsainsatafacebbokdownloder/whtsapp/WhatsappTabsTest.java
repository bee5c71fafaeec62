/*
 * Drives the status screen's three tabs end to end under Robolectric. Each test writes status or
 * saved files with chosen ages into the external storage folders, opens the activity on one tab,
 * and works its grid through holder buttons, simulated touches, action-mode menus and confirm
 * dialogs. Results are read back from the file system, the latest toast, broadcasts and the
 * activity's queue of started activities. The helpers share the activity field that open sets, and
 * every UI step is followed by idling the main looper so posted work has run before the asserts.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.MediaStoreStandIn;
import com.example.whtsainsatafacebbokdownloder.whtsapp.activity.WhtsappStatusMainActivity;
import com.example.whtsainsatafacebbokdownloder.whtsapp.activity.WhtsappVideoPlayerActivity;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.ImageAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.SavedVideoAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.WhatsappImageAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.holder.MediaViewHolder;
import com.example.whtsainsatafacebbokdownloder.whtsapp.holder.SavedMediaViewHolder;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappSaved;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappVideo;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.WhtsappImageFragment;
import com.example.whtsainsatafacebbokdownloder.whtsapp.model.SavedStatus;
import com.mobiapps.statusdavetogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The Photo, Video and Saved tabs of the status screen, with statuses made under a temporary
 * external storage and storage permission granted.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsappTabsTest {
    private Application app;
    private File statuses;
    private File saved;
    /**
     * Set by open; sharedStream and assertOpensPlayerAt read started activities from it, so they
     * work only after open.
     */
    private WhtsappStatusMainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any activity starts, so the tabs are built at start
        // rather than after a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        saved = new File(Environment.getExternalStorageDirectory(), "All Status Downloader/Status Saver");
        // Only the status folder is made here; the save folder comes from file() when a test seeds
        // it, or from the activity itself at start.
        statuses.mkdirs();
        MediaStoreStandIn.clearFileProviderRoots();
    }

    private static File file(File dir, String name, int ageMinutes) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(name.getBytes());
        out.close();
        // The multiplication is done in long, so large ages cannot overflow int; an age of 30
        // gives a timestamp 1,800,000 ms in the past. The tabs' newest-first order is checked
        // against these times.
        f.setLastModified(System.currentTimeMillis() - ageMinutes * 60000L);
        return f;
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs everything due in that window; a
        // task posted further out would not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the status screen on the tab of the given index and returns that tab's fragment. */
    private <T extends Fragment> T open(Class<T> type, int tab) {
        activity = Robolectric.buildActivity(WhtsappStatusMainActivity.class).setup().get();
        idle();
        // tabLayout is static, so it is read off the class rather than off the activity.
        WhtsappStatusMainActivity.tabLayout.getTabAt(tab).select();
        idle();
        // The first attached fragment of the requested type is returned; the search does not check
        // that it belongs to the selected tab.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Thrown as an AssertionError so a missing fragment fails the test instead of erroring it.
        throw new AssertionError("no " + type);
    }

    private static RecyclerView grid(Fragment f) {
        return f.getView().findViewById(R.id.rvView);
    }

    private static String name(RecyclerView rv, int i) {
        Object a = rv.getAdapter();
        // The adapter's class decides which getItem is used; anything that is neither ImageAdapter
        // nor WhatsappImageAdapter is cast to SavedVideoAdapter and throws ClassCastException if
        // it is not one.
        SavedStatus s = a instanceof ImageAdapter ? ((ImageAdapter) a).getItem(i)
                : a instanceof WhatsappImageAdapter ? ((WhatsappImageAdapter) a).getItem(i) : ((SavedVideoAdapter) a).getItem(i);
        // Only the file name is compared, so the folder part of the url does not matter.
        return new File(s.getUrl()).getName();
    }

    private static <H> H holder(RecyclerView rv, int i) {
        // Idles first so a pending layout has placed the holders; a position that is not laid out
        // gives null, and the unchecked cast lets each caller name the holder type it expects.
        idle();
        return (H) rv.findViewHolderForAdapterPosition(i);
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A finger put down through the laid-out grid on item i's cell (off its centred play icon),
     * held for holdMs (1000 is past the long-press time), then lifted; the row's top view takes it.
     */
    public static void touch(RecyclerView rv, int i, long holdMs) {
        View cell = ((RecyclerView.ViewHolder) holder(rv, i)).itemView;
        // getLeft and getTop are in the RecyclerView's coordinates, so x and y can be dispatched
        // to rv directly; a quarter in from the top-left keeps the point inside the cell.
        float x = cell.getLeft() + cell.getWidth() / 4f, y = cell.getTop() + cell.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the looper for holdMs lets the long-press check posted on ACTION_DOWN fire once
        // holdMs passes the long-press time; 50 ms ends as a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // Down and up share downTime t, and the up's eventTime is t + holdMs, so they form one
        // gesture.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private Uri sharedStream() {
        // getNextStartedActivity removes the intent from the queue, so each call reads the next
        // start in order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is wrapped in the chooser's EXTRA_INTENT, and its EXTRA_STREAM holds the
        // shared uri.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private void assertOpensPlayerAt(int position) {
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhtsappVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // -1 is returned when the extra is absent, so a missing position fails unless the expected
        // one is -1.
        assertEquals(position, player.getIntExtra("position", -1));
    }

    @Test
    public void photoTabListsImagesNewestFirstAndSavesSharesDeletesAndOpensPlayer() throws Exception {
        // By age, the order is new.png (1), mid.jpeg (10), old.jpg (30). The mp4 and the txt must
        // be left out of the photo tab, which gives a count of 3.
        file(statuses, "old.jpg", 30);
        file(statuses, "new.png", 1);
        file(statuses, "mid.jpeg", 10);
        file(statuses, "clip.mp4", 5);
        file(statuses, "note.txt", 5);
        RecyclerView rv = grid(open(WhtsappImageFragment.class, 0));
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("new.png", name(rv, 0));
        assertEquals("mid.jpeg", name(rv, 1));
        assertEquals("old.jpg", name(rv, 2));

        ((MediaViewHolder) holder(rv, 0)).downloadButton.performClick();
        idle();
        assertTrue(new File(saved, "new.png").exists());
        assertEquals(app.getString(R.string.downlod_success), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().get(0).getData().getPath().endsWith("Status Saver/new.png"));
        // The holder is fetched again after the idle because the rebind may have put a different
        // holder at the position; its button tag then names the delete drawable.
        MediaViewHolder first = holder(rv, 0);
        assertEquals(R.drawable.insta_ic_delete, first.downloadButton.getTag());

        // A second click on the same button only opens a confirm dialog; the copy stays until the
        // positive button is pressed.
        first.downloadButton.performClick();
        idle();
        assertTrue(new File(saved, "new.png").exists());
        confirmDialog();
        assertFalse(new File(saved, "new.png").exists());

        ((MediaViewHolder) holder(rv, 1)).shareButton.performClick();
        assertEquals("content", sharedStream().getScheme());
        // 50 ms is a tap, which opens the player at the tapped index.
        touch(rv, 1, 50);
        assertOpensPlayerAt(1);
    }

    @Test
    public void videoTabListsVideosAndSavesSharesDeletesAndOpensPlayer() throws Exception {
        // By age, the order is d.gif, c.mkv, b.3gp, a.mp4; the gif counts as a video here and
        // e.jpg is dropped, giving 4. Index 1 is therefore c.mkv and index 2 is b.3gp.
        file(statuses, "a.mp4", 30);
        file(statuses, "b.3gp", 20);
        file(statuses, "c.mkv", 10);
        file(statuses, "d.gif", 1);
        file(statuses, "e.jpg", 1);
        RecyclerView rv = grid(open(FragmentWhtsappVideo.class, 1));
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("d.gif", name(rv, 0));
        assertEquals("a.mp4", name(rv, 3));

        ((MediaViewHolder) holder(rv, 1)).downloadButton.performClick();
        idle();
        assertTrue(new File(saved, "c.mkv").exists());
        // The video tab toasts R.string.download_success, a different resource from the photo
        // tab's downlod_success.
        assertEquals(app.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        MediaViewHolder second = holder(rv, 1);
        assertEquals(R.drawable.insta_ic_delete, second.downloadButton.getTag());
        second.downloadButton.performClick();
        idle();
        confirmDialog();
        assertFalse(new File(saved, "c.mkv").exists());

        ((MediaViewHolder) holder(rv, 2)).shareButton.performClick();
        assertTrue(sharedStream().getPath().endsWith("b.3gp"));
        touch(rv, 2, 50);
        assertOpensPlayerAt(2);
    }

    @Test
    public void savedTabShowsSavedFilesWithPlayIconSharesDeletesThenHelpPages() throws Exception {
        // clip.mp4 (1 minute) is newer than keep.jpg (10), so the video sits at 0 and the image at
        // 1; only the video shows the play icon.
        file(saved, "keep.jpg", 10);
        file(saved, "clip.mp4", 1);
        FragmentWhtsappSaved savedTab = open(FragmentWhtsappSaved.class, 2);
        RecyclerView rv = grid(savedTab);
        assertEquals(2, rv.getAdapter().getItemCount());
        SavedMediaViewHolder video = holder(rv, 0);
        SavedMediaViewHolder image = holder(rv, 1);
        assertEquals(View.VISIBLE, video.playImage.getVisibility());
        assertEquals(View.GONE, image.playImage.getVisibility());

        image.shareButton.performClick();
        assertTrue(sharedStream().getPath().endsWith("keep.jpg"));

        // Deleting from the saved tab asks for confirmation first, then removes both the file and
        // the adapter item.
        video.deleteButton.performClick();
        idle();
        confirmDialog();
        assertFalse(new File(saved, "clip.mp4").exists());
        assertEquals(1, rv.getAdapter().getItemCount());

        ((SavedMediaViewHolder) holder(rv, 0)).deleteButton.performClick();
        idle();
        confirmDialog();
        ViewPager helps = savedTab.getView().findViewById(R.id.rv_helps);
        assertEquals(View.VISIBLE, helps.getVisibility());
        assertEquals(4, helps.getAdapter().getCount());
    }

    @Test
    public void longPressStartsSelectionThatTapsSelectAllAndSaveDriveAndEndingClears() throws Exception {
        // Newest first gives c.jpg, b.jpg, a.jpg at positions 0, 1 and 2.
        file(statuses, "a.jpg", 3);
        file(statuses, "b.jpg", 2);
        file(statuses, "c.jpg", 1);
        RecyclerView rv = grid(open(WhtsappImageFragment.class, 0));
        // A 1000 ms hold starts the action mode with the pressed item selected; the title counts
        // the selection, and taps on selectionLayout toggle items in and out.
        touch(rv, 0, 1000);
        assertEquals("1 selected", WhtsappImageFragment.mActionMode.getTitle().toString());
        ((MediaViewHolder) holder(rv, 1)).selectionLayout.performClick();
        assertEquals("2 selected", WhtsappImageFragment.mActionMode.getTitle().toString());
        ((MediaViewHolder) holder(rv, 1)).selectionLayout.performClick();
        assertEquals("1 selected", WhtsappImageFragment.mActionMode.getTitle().toString());

        // Select all on a partial selection selects all 3; pressed again with everything selected,
        // it clears them and ends the mode, leaving the static mActionMode null.
        WhtsappImageFragment.mActionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals(3, WhtsappImageFragment.adapterWhtsappImage.getSelectedCount());
        WhtsappImageFragment.mActionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals(0, WhtsappImageFragment.adapterWhtsappImage.getSelectedCount());
        assertNull(WhtsappImageFragment.mActionMode);

        // A long press on index 0 and a tap on index 2 pick c.jpg and a.jpg; Save copies exactly
        // those, ends the mode, and the saved item's button turns to delete.
        touch(rv, 0, 1000);
        ((MediaViewHolder) holder(rv, 2)).selectionLayout.performClick();
        WhtsappImageFragment.mActionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        assertTrue(new File(saved, "c.jpg").exists());
        assertTrue(new File(saved, "a.jpg").exists());
        assertFalse(new File(saved, "b.jpg").exists());
        assertNull(WhtsappImageFragment.mActionMode);
        assertEquals(R.drawable.insta_ic_delete, ((MediaViewHolder) holder(rv, 0)).downloadButton.getTag());

        touch(rv, 1, 1000);
        // Finishing the mode by hand also clears the selection and shows the row's action buttons
        // again.
        WhtsappImageFragment.mActionMode.finish();
        idle();
        assertNull(WhtsappImageFragment.mActionMode);
        assertEquals(0, WhtsappImageFragment.adapterWhtsappImage.getSelectedCount());
        assertEquals(View.VISIBLE, ((MediaViewHolder) holder(rv, 1)).actionLayout.getVisibility());
    }

    @Test
    public void savedTabListsEachFileOnceWhenOpenedAgain_andAHintBeforeItsViewIsHarmless() throws Exception {
        file(saved, "keep.jpg", 1);
        // Each pass builds a new activity, and the saved tab must still hold one item rather than
        // one per load. Tab 0 is selected, so the lookup only needs the saved fragment to be
        // attached, not shown.
        for (int i = 0; i < 2; i++)
            assertEquals(1, grid(open(FragmentWhtsappSaved.class, 0)).getAdapter().getItemCount());
        // This fragment was never attached and has no view; setting its hint must not throw.
        new FragmentWhtsappSaved().setUserVisibleHint(true);
    }

    @Test
    public void savedSelectionSharesAndDeletesTheSelectedFiles() throws Exception {
        // Newest first gives z.png, y.mp4, x.jpg. Share picks indices 0 and 2, giving two uris in
        // one ACTION_SEND_MULTIPLE; delete picks 0 and 1, removing z and y and leaving x.
        file(saved, "x.jpg", 3);
        file(saved, "y.mp4", 2);
        file(saved, "z.png", 1);
        RecyclerView rv = grid(open(FragmentWhtsappSaved.class, 2));
        touch(rv, 0, 1000);
        ((SavedMediaViewHolder) holder(rv, 2)).selectionLayout.performClick();
        FragmentWhtsappSaved.mActionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());

        touch(rv, 0, 1000);
        ((SavedMediaViewHolder) holder(rv, 1)).selectionLayout.performClick();
        FragmentWhtsappSaved.mActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        idle();
        assertFalse(new File(saved, "z.png").exists());
        assertFalse(new File(saved, "y.mp4").exists());
        assertTrue(new File(saved, "x.jpg").exists());
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void menuRefreshReloadsAndWhatsAppItemOpensTheAppOrToasts() throws Exception {
        file(statuses, "a.jpg", 3);
        RecyclerView rv = grid(open(WhtsappImageFragment.class, 0));
        // Written after the tab loaded, so it appears only if refresh rescans the folder; being
        // newer, it lands at 0.
        file(statuses, "b.png", 1);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("b.png", name(rv, 0));
        assertEquals(app.getString(R.string.refresh_success), ShadowToast.getTextOfLatestToast());

        // With no com.whatsapp package installed, the item only toasts.
        shadowOf(activity).clickMenuItem(R.id.action_whtsapp);
        assertEquals(app.getString(R.string.whatsapp_na), ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // The package, a component in it and a MAIN/LAUNCHER filter on that component are all
        // registered, and the started intent must name that component.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        shadowOf(activity).clickMenuItem(R.id.action_whtsapp);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void noStatusesShowsEmptyViewWhoseButtonToastsWithoutWhatsApp() throws Exception {
        // There is only a txt file, so the photo list is empty and the empty view with its button
        // shows instead.
        file(statuses, "only.txt", 1);
        WhtsappImageFragment photos = open(WhtsappImageFragment.class, 0);
        View empty = photos.getView().findViewById(R.id.lltNoVideo);
        View button = photos.getView().findViewById(R.id.buttonOpenWhatsApp);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, grid(photos).getAdapter().getItemCount());
        button.performClick();
        assertEquals(app.getString(R.string.whatsapp_na), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadOfAStatusGoneMeanwhileOnlyToasts() throws Exception {
        File status = file(statuses, "gone.jpg", 1);
        RecyclerView rv = grid(open(WhtsappImageFragment.class, 0));
        // The file is deleted after the list was built, so the item still shows but its source is
        // gone; the download only toasts and copies nothing.
        status.delete();
        ((MediaViewHolder) holder(rv, 0)).downloadButton.performClick();
        assertEquals(app.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(saved, "gone.jpg").exists());
    }
}
