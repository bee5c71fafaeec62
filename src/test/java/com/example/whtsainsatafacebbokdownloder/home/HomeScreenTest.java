/*
 * Drives the home activity under Robolectric with the network reported offline, and checks four
 * areas: the banner slider, the section shortcuts, the exit bottom sheet that back opens, and the
 * storage-permission dialogs. setUp resets the app data and builds a fresh activity for every
 * test. tearDown clears the proxy properties and Glide. Started activities are popped from the
 * activity's shadow queue one at a time, so each click is checked before the next one. Several
 * tests repeat a click after noStore, where the same intent finds no handler and must end in a
 * toast instead.
 */
package com.example.whtsainsatafacebbokdownloder.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.activity.AllQuotesActivity;
import com.example.whtsainsatafacebbokdownloder.activity.MainActivity;
import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookMainActivity;
import com.example.whtsainsatafacebbokdownloder.fragment.ExitBottomSheet;
import com.example.whtsainsatafacebbokdownloder.insatgram.activity.MainActivitySaverInstagram;
import com.example.whtsainsatafacebbokdownloder.whtsapp.activity.WhtsappStatusMainActivity;
import com.mobiapps.statusdavetogallery.R;
import com.smarteist.autoimageslider.SliderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen apart from its quotes grid (kept offline here, so it fetches nothing). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Both resets run before buildActivity, so the activity is created with clean data and
        // with no active network.
        HomeTestSupport.freshApp();
        HomeTestSupport.setOnline(false);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Null because these tests start no StubServer; stop still clears the proxy properties and
        // tears down Glide.
        HomeTestSupport.stop(null);
    }

    /**
     * Returns the class name for an explicit intent, or the data URI for an implicit one such as a
     * store link. If nothing was started, the intent is null and the test fails with a
     * NullPointerException.
     */
    private String nextStarted() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /**
     * With checkActivities on, Robolectric throws ActivityNotFoundException for any intent that no
     * registered activity resolves, so a store link fails as it would on a device with no store
     * app.
     */
    private void noStore() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void sliderCyclesItsFourBannersAndATapOpensThatBannersStorePage() {
        SliderView slider = home.findViewById(R.id.imageSlider);
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        // Two seconds of simulated main-looper time lets the slider's auto-cycle advance exactly
        // once, from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, pager.getCurrentItem());
        shownPage(pager).performClick();
        assertEquals("market://details?id=com.demoapps.voicescreenlock", nextStarted());

        noStore();
        // The same tap now cannot be resolved, so the app must catch the failure and show the
        // toast; the text is compared trimmed.
        shownPage(pager).performClick();
        assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast().trim());
    }

    /**
     * ViewPager children are not kept in adapter order, so the shown page is the child whose left
     * edge equals currentItem times the pager width. For example, with a width of 720 and item 1
     * current, it is the child at left 720.
     */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void sectionIconsAndViewAllOpenTheirScreens() {
        // nextStarted follows each click, so every assertion reads the intent from its own click.
        home.findViewById(R.id.ivFb).performClick();
        assertEquals(FacebookMainActivity.class.getName(), nextStarted());
        home.findViewById(R.id.ivInsta).performClick();
        assertEquals(MainActivitySaverInstagram.class.getName(), nextStarted());
        home.findViewById(R.id.ivWp).performClick();
        assertEquals(WhtsappStatusMainActivity.class.getName(), nextStarted());
        home.findViewById(R.id.tvQuotesAll).performClick();
        assertEquals(AllQuotesActivity.class.getName(), nextStarted());
    }

    /**
     * The sheet is added by a fragment transaction that commits later, so idling the main looper
     * is needed before findFragmentByTag can see it.
     */
    private ExitBottomSheet pressBack() {
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ExitBottomSheet sheet = (ExitBottomSheet) home.getSupportFragmentManager().findFragmentByTag("ExitBottomSheet");
        assertTrue(sheet.getDialog().isShowing());
        return sheet;
    }

    @Test
    public void backShowsTheExitSheetWhoseRateUsOpensThisAppsStorePage() {
        pressBack().getDialog().findViewById(R.id.btnRateus).performClick();
        // The rate-us link points to the app's own package id.
        assertEquals("market://details?id=com.mobiapps.statusdavetogallery", nextStarted());

        noStore();
        pressBack().getDialog().findViewById(R.id.btnRateus).performClick();
        assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void exitSheetAsksAboutExitingAndItsExitClosesHome() {
        Dialog sheet = pressBack().getDialog();
        assertEquals("Exit", ((TextView) sheet.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Do you want to exit?", ((TextView) sheet.findViewById(R.id.tv_message)).getText().toString());
        sheet.findViewById(R.id.btnExit).performClick();
        // Exit finishes home instead of only closing the sheet.
        assertTrue(home.isFinishing());
    }

    /**
     * One array is used both as the permissions argument and as the expected first requested
     * permission.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Checks that the activity asked with request code 123, then answers with -1, which is
     * PackageManager.PERMISSION_DENIED. It returns the latest AlertDialog, which the activity
     * shows in reply to the denial.
     */
    private AlertDialog answerDenied() {
        assertEquals(123, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(123, STORAGE, new int[]{-1});
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deniedStoragePermissionIsAskedForAgain() {
        // With a rationale allowed, the denial counts as one the user may reconsider, so the
        // dialog explains the need and its positive button asks again.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        AlertDialog dialog = answerDenied();
        assertEquals(home.getString(R.string.external_storage_and_camera_permission_are_necessary), shadowOf(dialog).getMessage());
        // The first request object is kept so that assertNotSame can prove a new request was made,
        // rather than the old one still being the latest.
        Object first = shadowOf(home).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(home).getLastRequestedPermission());
        assertEquals(123, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE[0], shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void storagePermissionDeniedForGoodLeadsToTheAppSettings() {
        // Without setShouldShowRequestPermissionRationale, the rationale check returns false, so
        // the denial is taken as final and the positive button leads to a second dialog about
        // settings.
        answerDenied().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Allow Required Permission", shadowOf(settings).getMessage());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen must be opened for a result with code 111, pointed at this package's
        // details page.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(111, next.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.intent.getAction());
        assertEquals("package:com.mobiapps.statusdavetogallery", next.intent.getDataString());
    }
}
