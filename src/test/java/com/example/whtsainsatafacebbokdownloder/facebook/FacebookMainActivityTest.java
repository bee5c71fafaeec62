/*
 * Drives FacebookMainActivity under Robolectric: the download button's network and link checks,
 * the clipboard link picked up on resume, the Facebook web tab, the How to tab and the Facebook
 * app button. The activity exposes searchEditText and viewPager as static fields, which the tests
 * read after each action. download() types a link, clicks, and drains the main looper before
 * anything is asserted. setUp registers MediaStoreStandIn so the Downloads tab can query videos
 * while the activity starts.
 */
package com.example.whtsainsatafacebbokdownloder.facebook;

import static com.example.whtsainsatafacebbokdownloder.facebook.FacebookTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.MediaStoreStandIn;
import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookMainActivity;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.FacebookTabFragment;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.HelpFragment;
import com.mobiapps.statusdavetogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The link check, the clipboard link and the Facebook and How to tabs of FacebookMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookMainActivityTest {

    @Before
    public void setUp() {
        MediaStoreStandIn.register();
    }

    private static void download(FacebookMainActivity activity, String text) {
        FacebookMainActivity.searchEditText.setText(text);
        activity.findViewById(R.id.rtDownload).performClick();
        // Toasts and page changes are posted to the main looper, so they are not visible until it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T fragment(FacebookMainActivity activity, Class<T> type) {
        // Looks only at fragments the FragmentManager currently holds. A pager tab that has not
        // been created yet is reported as not shown.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void downloadButtonChecksNetworkThenLink() {
        FacebookMainActivity activity = startMain();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the default network so it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With a null active network, the activity reports no connection before it looks at the
        // link.
        shadowOf(cm).setActiveNetworkInfo(null);
        download(activity, "https://www.facebook.com/watch/?v=1");
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Online, but not a Facebook link: the invalid-link toast shows and the pager stays on tab
        // 0.
        download(activity, "https://example.com/watch/?v=1");
        assertEquals(activity.getString(R.string.invalid_post_link), ShadowToast.getTextOfLatestToast());
        assertEquals(0, FacebookMainActivity.viewPager.getCurrentItem());

        // An m.facebook.com story link moves the pager to the Facebook tab (1) instead of
        // downloading.
        download(activity, "https://m.facebook.com/story.php?story_fbid=7");
        assertEquals(1, FacebookMainActivity.viewPager.getCurrentItem());

        // The page fetch is held back; the downloader's started state is its shown ProgressDialog.
        ShadowPausedAsyncTask.overrideExecutor(r -> {});
        download(activity, "https://www.facebook.com/watch/?v=1");
        // overrideExecutor is static, so the default is restored here for AsyncTasks that run
        // later.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void facebookLinkOnClipboardFillsFieldOnce() {
        ClipboardManager clipboard = (ClipboardManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // A non-Facebook link already on the clipboard at start leaves the field empty.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.com/v/1"));
        ActivityController<FacebookMainActivity> controller = Robolectric.buildActivity(FacebookMainActivity.class).setup();
        assertEquals("", FacebookMainActivity.searchEditText.getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://fb.watch/abc/"));
        // Pausing and resuming reruns the clipboard check, and an fb.watch link fills the field.
        controller.pause().resume();
        assertEquals("https://fb.watch/abc/", FacebookMainActivity.searchEditText.getText().toString());

        FacebookMainActivity.searchEditText.setText("edited");
        // The clip has not changed since it filled the field, so this resume must keep the user's
        // edit. Each clip fills the field at most once.
        controller.pause().resume();
        assertEquals("edited", FacebookMainActivity.searchEditText.getText().toString());
    }

    @Test
    public void facebookTabShowsMobileSiteOrTheLink() {
        FacebookMainActivity activity = startMain();
        // Selecting tab 1 and idling lets the pager create FacebookTabFragment, whose root view is
        // the WebView.
        FacebookMainActivity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) fragment(activity, FacebookTabFragment.class).getView();
        // With no link given, the tab loads the mobile site's home page.
        assertEquals("https://m.facebook.com/", shadowOf(web).getLastLoadedUrl());

        FacebookMainActivity.viewPager.setCurrentItem(0);
        // The story link lands in the same WebView object captured earlier, so the tab's fragment
        // keeps its view.
        download(activity, "https://m.facebook.com/story.php?story_fbid=7");
        assertEquals("https://m.facebook.com/story.php?story_fbid=7", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void howToHasTwoPages() {
        FacebookMainActivity activity = startMain();
        FacebookMainActivity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager of help pages inside HelpFragment's layout.
        ViewPager help = fragment(activity, HelpFragment.class).getView().findViewById(R.id.rv_helps);
        assertEquals(2, help.getAdapter().getCount());
        // The first help page's tvHelp shows the fb_help1 string.
        assertEquals(activity.getString(R.string.fb_help1), ((TextView) help.getChildAt(0).findViewById(R.id.tvHelp)).getText().toString());
    }

    @Test
    public void facebookButtonOpensTheAppOrToasts() throws Exception {
        FacebookMainActivity activity = startMain();
        View button = activity.findViewById(R.id.rlFb);
        // Without the Facebook app installed, the click only shows a toast and starts nothing.
        button.performClick();
        assertEquals(activity.getString(R.string.fb_na), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        // Installs the package plus a MAIN/LAUNCHER activity so that a launch intent for it
        // resolves. The next click then starts exactly that component.
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.facebook.katana", "com.facebook.katana.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        button.performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
