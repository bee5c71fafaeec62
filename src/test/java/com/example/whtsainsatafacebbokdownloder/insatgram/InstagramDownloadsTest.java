/*
 * Tests the Instagram saver's Downloads grid, its per-item menu and the How to tab, against the
 * app's SQLite helper filled by seedPost, whose returned media files tests delete or check. Each
 * test seeds posts, opens the activity visibly and idles the main looper so the grid binds, then
 * inspects cells by adapter position. The later-seeded post is shown first; a 5 ms sleep separates
 * seeds so their order is kept. Menu actions go straight through the popup's click listener, and
 * their results are read from Robolectric's intent queue, clipboard and toasts.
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
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.MediaStoreStandIn;
import com.example.whtsainsatafacebbokdownloder.insatgram.adapter.InstagramPostAdapter;
import com.example.whtsainsatafacebbokdownloder.insatgram.activity.MainActivitySaverInstagram;
import com.example.whtsainsatafacebbokdownloder.insatgram.database.InstagramDbHelper;
import com.google.android.material.tabs.TabLayout;
import com.mobiapps.statusdavetogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The Downloads grid, its item menu, and the How to tab. */
@RunWith(RobolectricTestRunner.class)
public class InstagramDownloadsTest {
    /**
     * The helper is built on Robolectric's application, and every test starts with no saved posts,
     * as the empty-view test needs.
     */
    private final InstagramDbHelper db = new InstagramDbHelper(RuntimeEnvironment.getApplication());

    @Before
    public void clearFileProviderRoots() throws Exception {
        MediaStoreStandIn.clearFileProviderRoots();
    }

    private MainActivitySaverInstagram open() {
        // visible() attaches the window so that isShown and layout work, and the idle then runs
        // work posted to bind the grid.
        MainActivitySaverInstagram activity = Robolectric.buildActivity(MainActivitySaverInstagram.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View cell(MainActivitySaverInstagram activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rlvPosts);
        // findViewHolderForAdapterPosition returns null for a position not laid out, which ends
        // the test with a NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridShowsEveryMediaInTwoColumnsWithOwnerAndVideoIcon() throws Exception {
        seedPost(db, "Album1", "album_user", "two photos", false, 2);
        Thread.sleep(5);
        seedPost(db, "Video1", "video_user", "a video", true, 1);
        MainActivitySaverInstagram activity = open();

        RecyclerView grid = activity.findViewById(R.id.rlvPosts);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // One cell per media item, not per post: the album gives 2 and the video 1.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Position 0 holds the post seeded last, the video.
        assertEquals("video_user", ((TextView) cell(activity, 0).findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(View.VISIBLE, cell(activity, 0).findViewById(R.id.ivVideo).getVisibility());
        assertEquals("album_user", ((TextView) cell(activity, 1).findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(View.GONE, cell(activity, 1).findViewById(R.id.ivVideo).getVisibility());
        assertFalse(activity.findViewById(R.id.llNodata).isShown());
    }

    @Test
    public void noSavedPostsShowTheEmptyViewAndHowToHasTwoPages() {
        MainActivitySaverInstagram activity = open();
        assertTrue(activity.findViewById(R.id.llNodata).isShown());

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager help = activity.findViewById(R.id.rv_helps);
        assertTrue(help.isShown());
        assertEquals(2, help.getAdapter().getCount());
        assertEquals(activity.getString(R.string.help1), ((TextView) help.getChildAt(0).findViewById(R.id.tvHelp)).getText().toString());
    }

    @Test
    public void cellWhoseFileIsGoneShowsFailedAndKeepsNoOldListeners() throws Exception {
        List<File> files = seedPost(db, "Album1", "album_user", "two photos", false, 2);
        MainActivitySaverInstagram activity = open();
        RecyclerView grid = activity.findViewById(R.id.rlvPosts);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(0);
        // The file is deleted after the first bind, and the same holder is then rebound by hand,
        // so the adapter meets a missing file on a holder that already carries listeners.
        assertTrue(files.get(0).delete());
        ((InstagramPostAdapter) grid.getAdapter()).onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.lltMediaFailed).getVisibility());
        // No listeners after the rebind proves the failed-file path removes those set by the first
        // bind.
        assertFalse(holder.itemView.findViewById(R.id.ivMore).hasOnClickListeners());
        assertFalse(holder.itemView.findViewById(R.id.ivPreviewMedia).hasOnClickListeners());
    }

    @Test
    public void itemMenuSharesCopiesRepostsAndDeletes() throws Exception {
        seedPost(db, "Other1", "other_user", "stays", false, 1);
        Thread.sleep(5);
        List<File> files = seedPost(db, "Album1", "album_user", "my caption", false, 2);
        MainActivitySaverInstagram activity = open();
        cell(activity, 0).findViewById(R.id.ivMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is read from the shadow so that each menu item can be fired without
        // reopening the popup.
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menu_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared file goes out as a content URI under the authority packageName + ".provider".
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menu_copy_caption));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("my caption", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.caption_copied), ShadowToast.getTextOfLatestToast());

        // From here on, intents without a handler throw, so repost finds no Instagram app and the
        // toast is shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menu_repost));
        assertEquals(activity.getString(R.string.instagram_not_found_msg), ShadowToast.getTextOfLatestToast());

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menu_delete));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The positive button confirms the delete; the idle lets the deletion and the grid refresh
        // finish.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (File file : files) {
            assertFalse(file.exists());
        }
        // Only the chosen post's rows and files go; the other post stays and becomes the grid's
        // only cell.
        assertEquals(0, rows(db, "Album1"));
        assertEquals(1, rows(db, "Other1"));
        RecyclerView grid = activity.findViewById(R.id.rlvPosts);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("other_user", ((TextView) cell(activity, 0).findViewById(R.id.tvUserName)).getText().toString());
    }
}
