/*
 * Checks how the status screen starts depending on storage permission. With both permissions
 * granted it builds the three tabs at once; without them it shows the loader, requests access and
 * builds the tabs only after a granted result. It also covers the rationale dialog and the dialog
 * shown after a denied result, each of whose positive button asks again. Every test writes the
 * same two statuses first and starts the activity through start, which idles the main looper so
 * the tabs are in place before the asserts.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappSaved;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappVideo;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.WhtsappImageFragment;
import com.example.whtsainsatafacebbokdownloder.whtsapp.permission.PermissionChecker;
import com.google.android.material.tabs.TabLayout;
import com.mobiapps.statusdavetogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The status screen's tabs, and its permission request and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WhtsappStatusMainActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void makeStatuses() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // One image and one video, so both the Photo and the Video tab have something to load.
        Files.write(new File(statuses, "a.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(statuses, "b.mp4").toPath(), new byte[]{4, 5, 6});
    }

    private WhtsappStatusMainActivity start() {
        WhtsappStatusMainActivity activity = Robolectric.buildActivity(WhtsappStatusMainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void assertTabs(WhtsappStatusMainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tbLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The visible tabs and the hidden loader are checked together as the built state.
        assertEquals(View.GONE, activity.findViewById(R.id.lltLoader).getVisibility());
        assertEquals(3, tabs.getTabCount());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++)
            names[i] = ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvThemeName)).getText().toString();
        assertArrayEquals(new String[]{"Photo", "Video", "Saved"}, names);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager must use the activity's own adapter, whose items 0 to 2 are the Photo, Video
        // and Saved fragments in that order.
        assertSame(activity.adapter, pager.getAdapter());
        assertEquals(WhtsappImageFragment.class, activity.adapter.getItem(0).getClass());
        assertEquals(FragmentWhtsappVideo.class, activity.adapter.getItem(1).getClass());
        assertEquals(FragmentWhtsappSaved.class, activity.adapter.getItem(2).getClass());
    }

    @Test
    public void withStoragePermission_showsPhotoVideoSavedTabs() {
        shadowOf(app).grantPermissions(READ, WRITE);
        assertTabs(start());
    }

    @Test
    public void firstStart_makesTheSaveFolderWithItsParent() {
        shadowOf(app).grantPermissions(READ, WRITE);
        // Only create() runs, so the save folder and its parent are made no later than onCreate.
        Robolectric.buildActivity(WhtsappStatusMainActivity.class).create();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "All Status Downloader/Status Saver").isDirectory());
    }

    @Test
    public void withoutPermission_asksAndBuildsTabsOnlyOnceGranted() {
        WhtsappStatusMainActivity activity = start();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // With no rationale due, the first request asks for WRITE alone, and the tabs stay hidden
        // behind the loader.
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lltLoader).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tbLayout).getVisibility());

        int[] denied = new int[PermissionChecker.requiredPermissions.length];
        // -1 is PackageManager.PERMISSION_DENIED; a denied result must leave the tabs unbuilt.
        java.util.Arrays.fill(denied, -1);
        activity.onRequestPermissionsResult(123, PermissionChecker.requiredPermissions, denied);
        assertEquals(View.GONE, activity.findViewById(R.id.tbLayout).getVisibility());

        // The app is granted too, so any recheck of its permission state agrees with the result
        // array, which new int[] fills with 0, that is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(PermissionChecker.requiredPermissions);
        activity.onRequestPermissionsResult(123, PermissionChecker.requiredPermissions, new int[PermissionChecker.requiredPermissions.length]);
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.perm_granted), ShadowToast.getTextOfLatestToast());
        assertTabs(activity);
    }

    @Test
    public void rationaleDue_showsPermissionDialog_whoseYesAsksAgain() {
        // A rationale due for READ makes start show the explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        WhtsappStatusMainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_necessary), shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Yes requests every required permission with code 123, the same code the grant test
        // passes back.
        assertEquals(123, request.requestCode);
        assertArrayEquals(PermissionChecker.requiredPermissions, request.requestedPermissions);
    }

    @Test
    public void storageDeniedForGood_showsAllowDialog_whoseOkAsksAgain() {
        WhtsappStatusMainActivity activity = start();
        // A denied WRITE result under code 11001 shows an androidx dialog, so it is read through
        // ShadowDialog rather than ShadowAlertDialog.
        activity.onRequestPermissionsResult(11001, new String[]{WRITE}, new int[]{-1});
        shadowOf(getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to allow access permissions",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // OK asks again, this time under code 201.
        assertEquals(201, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
