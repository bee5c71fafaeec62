/*
 * Tests the quotes grid on the home screen. MainActivity fetches categories and their templates
 * from the frames StubServer, caches both through FrameStorage and shows a three-column grid of at
 * most 12 templates. When it is offline without a cache, or a fetch fails or yields data that
 * cannot be saved, it shows a retry panel instead, and pressing retry runs the fetch again. A
 * tapped cell hands the whole template list and the cell's index to ViewQuotesActivity.
 */
package com.example.whtsainsatafacebbokdownloder.quotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.activity.MainActivity;
import com.example.whtsainsatafacebbokdownloder.activity.ViewQuotesActivity;
import com.example.whtsainsatafacebbokdownloder.home.HomeTestSupport;
import com.example.whtsainsatafacebbokdownloder.model.FrameItem;
import com.example.whtsainsatafacebbokdownloder.util.FrameStorage;
import com.mobiapps.statusdavetogallery.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** The quotes grid of the home screen against the stub frames API (one category of 14 images). */
@RunWith(RobolectricTestRunner.class)
public class HomeQuotesTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private MainActivity home;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.freshApp();
        // One category, id 7, named Sea, with 14 images, more than the home grid shows.
        HomeTestSupport.category(data.getRoot(), 7, "Sea", 14);
        server = HomeTestSupport.startServer(data.getRoot());
    }

    @After
    public void tearDown() {
        HomeTestSupport.stop(server);
    }

    private void openHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = home.findViewById(R.id.rvQuotes);
    }

    private void waitForGrid() throws InterruptedException {
        HomeTestSupport.waitUntil(() -> grid.getAdapter() != null);
        // The grid is capped at 12 of the 14 templates, laid out in 3 columns.
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Once templates are shown, the header above the grid appears and the loading view goes.
        assertEquals(View.VISIBLE, home.findViewById(R.id.headerStatusVideo).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_loading_pager).getVisibility());
    }

    private static String cached(String name) {
        return FrameStorage.readJsonFile(RuntimeEnvironment.getApplication(), name);
    }

    @Test
    public void onlineWithoutCacheFetchesCachesAndShowsTwelveTemplates() throws Exception {
        openHome();
        waitForGrid();
        // The category cache is compared as an exact string, so its field order and spacing are
        // fixed by this check.
        assertEquals("[{\"FrameCategory_Id\":7,\"Category_Name\":\"Sea\"}]", cached("QuotesCategoryName"));
        JSONArray templates = new JSONArray(cached("QuotesFrgmnt_Sea"));
        assertEquals(14, templates.length());
        // Full image URLs are built from the category id, the name and a two-digit index starting
        // at 00.
        assertEquals("http://frames-api.example/frames/7_Sea/Sea_00.png", templates.getJSONObject(0).getString("Img_full_url"));
    }

    @Test
    public void offlineWithoutCacheShowsRetryWhichLoadsTheGridOnceOnline() throws Exception {
        HomeTestSupport.setOnline(false);
        openHome();
        // Offline and without a cache, the header stays hidden and retry is offered.
        assertEquals(View.GONE, home.findViewById(R.id.headerStatusVideo).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llRetry).getVisibility());

        HomeTestSupport.setOnline(true);
        // Once online, retry fetches again and the grid loads as on a first start.
        home.findViewById(R.id.btnRetry).performClick();
        waitForGrid();
        assertEquals(View.GONE, home.findViewById(R.id.llRetry).getVisibility());
    }

    @Test
    public void offlineWithOldTemplatesShowsThem() throws Exception {
        HomeTestSupport.setOnline(false);
        // The caches are written with no load time, yet offline they are shown as they are, during
        // setup.
        FrameStorage.writeJsonFile(RuntimeEnvironment.getApplication(), "[{\"FrameCategory_Id\":7,\"Category_Name\":\"Sea\"}]", "QuotesCategoryName");
        FrameStorage.writeJsonFile(RuntimeEnvironment.getApplication(), "[{\"Child_Frame_Category_Id\":1,\"FrameCategory_Id\":\"7\",\"Status\":\"1\","
                + "\"Img_name\":\"a\",\"thumbnail_img\":\"http://x/a.png\",\"Img_full_url\":\"http://x/a.png\",\"IsHorizontal\":\"0\"}]", "QuotesFrgmnt_Sea");
        openHome();
        // The grid shows the one cached template, fewer than the cap of 12.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.rl_loading_pager).getVisibility());
    }

    private boolean retryShown() {
        return home.findViewById(R.id.llRetry).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aFailedOrUnsavableResponseOffersRetryWithoutFetchingAgain() throws Exception {
        // Requests go through a proxy on port 1 of the loopback host, so the first fetch fails.
        HomeTestSupport.useProxy("127.0.0.1", 1);
        openHome();
        HomeTestSupport.waitUntil(this::retryShown);
        // On failure the loading view is hidden as well as retry being shown.
        assertEquals(View.GONE, home.findViewById(R.id.rl_loading_pager).getVisibility());

        AtomicInteger hits = new AtomicInteger();
        // A category without FrameCategory_Id cannot be saved.
        HomeTestSupport.serveJson("{\"data\":[{\"Category_Name\":\"Sea\"}]}", hits);
        home.findViewById(R.id.btnRetry).performClick();
        HomeTestSupport.waitUntil(this::retryShown);
        // Only the category request was made; no template request follows a category that failed.
        assertEquals(1, hits.get());

        // Categories that save, templates that don't (they lack their other fields).
        HomeTestSupport.serveJson("{\"data\":[{\"FrameCategory_Id\":7,\"Category_Name\":\"Sea\"}]}", hits);
        home.findViewById(R.id.btnRetry).performClick();
        HomeTestSupport.waitUntil(this::retryShown);
        assertEquals(true, retryShown());
        assertEquals(null, cached("QuotesFrgmnt_Sea"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTappedTemplateOpensTheViewerAtItsIndexOverTheWholeList() throws Exception {
        openHome();
        waitForGrid();
        // Tapping the cell at adapter position 4, the fifth, opens the viewer.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewQuotesActivity.class.getName(), intent.getComponent().getClassName());
        // pos indexes the full list passed as arr, which holds all 14 templates, not only the 12
        // shown.
        assertEquals(4, intent.getIntExtra("pos", -1));
        ArrayList<FrameItem> list = (ArrayList<FrameItem>) intent.getSerializableExtra("arr");
        assertEquals(14, list.size());
        assertEquals("http://frames-api.example/frames/7_Sea/Sea_04.png", list.get(4).getImgFullUrl());
    }
}
