/*
 * Tests AllQuotesActivity, which turns the category list into tabs of a view pager, each page
 * fetching, caching and listing its category's images. Categories and images come from the frames
 * StubServer built over a temporary folder, or from caches written through FrameStorage plus load
 * times in PrefsHelper. The tests cover a first online load, responses that cannot be saved, a
 * failing fetch and its retry, and responses that arrive after the activity is destroyed. They
 * also cover an offline start with a cache for only one tab. Pages are found through page(), which
 * depends on the pager's fragment tags.
 */
package com.example.whtsainsatafacebbokdownloder.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.activity.AllQuotesActivity;
import com.example.whtsainsatafacebbokdownloder.adapter.HorizontalQuotesAdapter;
import com.example.whtsainsatafacebbokdownloder.home.HomeTestSupport;
import com.example.whtsainsatafacebbokdownloder.util.FrameStorage;
import com.example.whtsainsatafacebbokdownloder.util.PrefsHelper;
import com.google.android.material.tabs.TabLayout;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** AllQuotesActivity: a tab per category, each listing its category's images. */
@RunWith(RobolectricTestRunner.class)
public class AllQuotesTest {

    /**
     * Each test's category and image data goes into a fresh temporary folder, which the server
     * serves.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private AllQuotesActivity activity;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.freshApp();
        // Two categories, ids 1 and 2, with 3 and 2 images; the tests expect the tabs in this
        // order.
        HomeTestSupport.category(data.getRoot(), 1, "Love", 3);
        HomeTestSupport.category(data.getRoot(), 2, "Sea", 2);
        server = HomeTestSupport.startServer(data.getRoot());
    }

    @After
    public void tearDown() {
        HomeTestSupport.stop(server);
    }

    private View page(int position) {
        // Finds the fragment by the tag format FragmentPagerAdapter uses, android:switcher:<pager
        // id>:<position>, so this works only once the pager has added that page.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private String tabName(TabLayout tabs, int i) {
        // The tabs use a custom view, so the name is read from its tvThemeName text rather than
        // from the tab's own text.
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvThemeName)).getText().toString();
    }

    @Test
    public void fetchesOneTabPerCategoryAndTheTabsImages() throws Exception {
        activity = Robolectric.buildActivity(AllQuotesActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tabs, the first page and its adapter all appear asynchronously, so all three are awaited
        // before checking.
        HomeTestSupport.waitUntil(() -> tabs.getTabCount() == 2 && page(0) != null
                && ((RecyclerView) page(0).findViewById(R.id.rvImages)).getAdapter() != null);
        assertEquals("Love", tabName(tabs, 0));
        assertEquals("Sea", tabName(tabs, 1));
        RecyclerView list = page(0).findViewById(R.id.rvImages);
        assertEquals(3, list.getAdapter().getItemCount());
        // Fetched images are cached per category under QuotesFrgmnt_ plus the category name.
        assertEquals(3, new org.json.JSONArray(FrameStorage.readJsonFile(activity, "QuotesFrgmnt_Love")).length());
    }

    /** Love and Sea as categories fetched half an hour ago. */
    private static void cacheCategories() {
        FrameStorage.writeJsonFile(RuntimeEnvironment.getApplication(),
                "[{\"FrameCategory_Id\":1,\"Category_Name\":\"Love\"},{\"FrameCategory_Id\":2,\"Category_Name\":\"Sea\"}]", "QuotesCategoryName");
        // 30 * 60 * 1000 = 1,800,000 ms before now; with this timestamp the hit counts below show
        // that the categories are not requested again, only each tab's images.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication())
                .putString("pref_last_load_time", String.valueOf(System.currentTimeMillis() - 30 * 60 * 1000));
    }

    private boolean retryShown(int position) {
        // A page whose view is not yet created counts as not showing retry, so polling can start
        // early.
        return page(position) != null && page(position).findViewById(R.id.llRetry).getVisibility() == View.VISIBLE;
    }

    @Test
    public void categoriesThatCantBeSavedAreNotFetchedAgain() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // The one category lacks Category_Name, so it cannot be saved; hits counts requests to the
        // server.
        HomeTestSupport.serveJson("{\"data\":[{\"FrameCategory_Id\":1}]}", hits);
        activity = Robolectric.buildActivity(AllQuotesActivity.class).setup().get();
        HomeTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong try again later", ShadowToast.getTextOfLatestToast());
        // One hit: the failed category response is not fetched again on its own.
        assertEquals(1, hits.get());
    }

    @Test
    public void aTabWhoseImagesCantBeSavedOrFetchedShowsRetry() throws Exception {
        cacheCategories();
        AtomicInteger hits = new AtomicInteger();
        // Images lacking every field but the id cannot be stored, so both tabs fall back to retry.
        HomeTestSupport.serveJson("{\"data\":[{\"Child_Frame_Category_Id\":1}]}", hits);
        activity = Robolectric.buildActivity(AllQuotesActivity.class).setup().get();
        HomeTestSupport.waitUntil(() -> retryShown(0) && retryShown(1));
        // Two hits, one for each tab's images; the cached categories are not fetched.
        assertEquals(2, hits.get());

        // From here on, requests go through a proxy on port 1 of the loopback host, so the retried
        // fetch fails.
        HomeTestSupport.useProxy("127.0.0.1", 1);
        page(0).findViewById(R.id.btnRetry).performClick();
        // The retry panel hides at once on click, before the request completes.
        assertEquals(View.GONE, page(0).findViewById(R.id.llRetry).getVisibility());
        // The panel comes back when the retried fetch fails.
        HomeTestSupport.waitUntil(() -> retryShown(0));
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.llRetry).getVisibility());
    }

    @Test
    public void aResponseAfterTheScreenClosedIsDropped() throws Exception {
        cacheCategories();
        AtomicInteger hits = new AtomicInteger();
        HomeTestSupport.serveJson("{\"data\":[]}", hits);
        // The activity is created and destroyed while this thread holds the monitor of hits; the
        // test counts on that to hold back the responses until the screen is gone.
        synchronized (hits) {
            Robolectric.buildActivity(AllQuotesActivity.class).setup().pause().stop().destroy();
        }
        // Both tabs' image requests are answered only after the destroy.
        HomeTestSupport.waitUntil(() -> hits.get() == 2);
        // The sleep and idle give any late callback time to reach the main thread, so a missing
        // cache means the response was dropped, not merely late.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FrameStorage.readJsonFile(RuntimeEnvironment.getApplication(), "QuotesFrgmnt_Love"));
    }

    @Test
    public void offlineATabShowsItsCacheAndATabWithoutCacheShowsRetry() throws Exception {
        // Offline from the start, so only caches can fill the tabs.
        HomeTestSupport.setOnline(false);
        cacheCategories();
        // A template for one Love image; every %d gets the same number, giving items c1 and c2.
        String item = "{\"Child_Frame_Category_Id\":%d,\"FrameCategory_Id\":\"1\",\"Status\":\"1\",\"Img_name\":\"c%d\","
                + "\"thumbnail_img\":\"http://frames-api.example/c%d.png\",\"Img_full_url\":\"http://frames-api.example/c%d.png\",\"IsHorizontal\":\"0\"}";
        FrameStorage.writeJsonFile(RuntimeEnvironment.getApplication(),
                "[" + String.format(item, 1, 1, 1, 1) + "," + String.format(item, 2, 2, 2, 2) + "]", "QuotesFrgmnt_Love");
        // A per-category load time of now marks Love's cached images as current, while Sea has no
        // image cache at all.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication())
                .putString("pref_last_load_time_Love", String.valueOf(System.currentTimeMillis()));

        // Nothing below waits: with caches and no network, everything is shown during setup.
        ActivityController<AllQuotesActivity> controller = Robolectric.buildActivity(AllQuotesActivity.class).setup();
        activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        RecyclerView love = page(0).findViewById(R.id.rvImages);
        assertEquals(2, love.getAdapter().getItemCount());
        assertEquals(View.GONE, page(0).findViewById(R.id.llRetry).getVisibility());
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.llRetry).getVisibility());
        // Sea shows retry with its progress view hidden, not a spinner.
        assertEquals(View.GONE, page(1).findViewById(R.id.llProgress).getVisibility());

        // Recreated (rotation), the tab keeps its category.
        activity = controller.recreate().get();
        assertEquals(2, ((RecyclerView) page(0).findViewById(R.id.rvImages)).getAdapter().getItemCount());
    }
}
