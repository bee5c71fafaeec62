package com.example.whtsainsatafacebbokdownloder.quotes;

import static org.junit.Assert.assertEquals;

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

import stubserver.StubServer;

/** AllQuotesActivity: a tab per category, each listing its category's images. */
@RunWith(RobolectricTestRunner.class)
public class AllQuotesTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private AllQuotesActivity activity;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.freshApp();
        HomeTestSupport.category(data.getRoot(), 1, "Love", 3);
        HomeTestSupport.category(data.getRoot(), 2, "Sea", 2);
        server = HomeTestSupport.startServer(data.getRoot());
    }

    @After
    public void tearDown() {
        HomeTestSupport.stop(server);
    }

    private View page(int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private String tabName(TabLayout tabs, int i) {
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvThemeName)).getText().toString();
    }

    @Test
    public void fetchesOneTabPerCategoryAndTheTabsImages() throws Exception {
        activity = Robolectric.buildActivity(AllQuotesActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        HomeTestSupport.waitUntil(() -> tabs.getTabCount() == 2 && page(0) != null
                && ((RecyclerView) page(0).findViewById(R.id.rvImages)).getAdapter() != null);
        assertEquals("Love", tabName(tabs, 0));
        assertEquals("Sea", tabName(tabs, 1));
        RecyclerView list = page(0).findViewById(R.id.rvImages);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, new org.json.JSONArray(FrameStorage.readJsonFile(activity, "QuotesFrgmnt_Love")).length());
    }

    @Test
    public void offlineATabShowsItsCacheAndATabWithoutCacheShowsRetry() throws Exception {
        HomeTestSupport.setOnline(false);
        FrameStorage.writeJsonFile(RuntimeEnvironment.getApplication(),
                "[{\"FrameCategory_Id\":1,\"Category_Name\":\"Love\"},{\"FrameCategory_Id\":2,\"Category_Name\":\"Sea\"}]", "QuotesCategoryName");
        String item = "{\"Child_Frame_Category_Id\":%d,\"FrameCategory_Id\":\"1\",\"Status\":\"1\",\"Img_name\":\"c%d\","
                + "\"thumbnail_img\":\"http://frames-api.example/c%d.png\",\"Img_full_url\":\"http://frames-api.example/c%d.png\",\"IsHorizontal\":\"0\"}";
        FrameStorage.writeJsonFile(RuntimeEnvironment.getApplication(),
                "[" + String.format(item, 1, 1, 1, 1) + "," + String.format(item, 2, 2, 2, 2) + "]", "QuotesFrgmnt_Love");
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication())
                .putString("pref_last_load_time", String.valueOf(System.currentTimeMillis() - 30 * 60 * 1000));

        activity = Robolectric.buildActivity(AllQuotesActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        RecyclerView love = page(0).findViewById(R.id.rvImages);
        assertEquals(2, love.getAdapter().getItemCount());
        assertEquals(View.GONE, page(0).findViewById(R.id.llRetry).getVisibility());
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.llRetry).getVisibility());
        assertEquals(View.GONE, page(1).findViewById(R.id.llProgress).getVisibility());
    }
}
