/*
 * Shows quote categories as tabs of a swipeable pager, with one QuotesFragment per category, under
 * a back-arrow toolbar and an optional banner ad. onCreate finds the views, prepares the toolbar,
 * list and prefs, then calls loadCategories. If the stored category file exists and the saved load
 * time is under an hour old, loadCategories fills the shared categories list and builds the pager.
 * Otherwise fetchCategories asks the server, saveCategories trims and writes the reply, the time
 * is stored, and loadCategories runs again. The activity and its inner adapter share the
 * categories list, so the list must be filled before setupViewPager runs.
 */
package com.example.whtsainsatafacebbokdownloder.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.fragment.QuotesFragment;
import com.example.whtsainsatafacebbokdownloder.model.FrameCategory;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.example.whtsainsatafacebbokdownloder.util.FrameStorage;
import com.example.whtsainsatafacebbokdownloder.util.PrefsHelper;
import com.example.whtsainsatafacebbokdownloder.retrofit.APIClient;
import com.example.whtsainsatafacebbokdownloder.view.CustomViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mobiapps.statusdavetogallery.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllQuotesActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    ProgressBar progressBar;
    /**
     * Filled only by loadCategories; the pager adapter reads it by position, and its size sets the
     * tab count.
     */
    ArrayList<FrameCategory> categories;
    PrefsHelper prefs;

    private void findViews()
    {
        toolbar = findViewById(R.id.toolbarFrame);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        progressBar = findViewById(R.id.pbMainFrameAct);
    }
    private void initViews()
    {
        toolbar.setTitle("Quotes On Photo");
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back_black));

        for(int i=0; i<toolbar.getChildCount(); ++i) {
            View child = toolbar.getChildAt(i);
            if(child instanceof TextView) {
                TextView tv = (TextView) child;
            }
        }
        setSupportActionBar(toolbar);
        // The list and prefs are created here, so initViews must run before loadCategories, which
        // clears and fills the list and reads prefs.
        categories = new ArrayList<>();
        prefs = PrefsHelper.getInstance(this);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void loadBannerAd()
    {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setupNavigation()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // Uses the stored categories when they were fetched less than an hour ago, otherwise fetches them again.
    private void loadCategories()
    {
        // Starts true; each branch that cannot use the stored file sets it to false, and then a
        // single fetch follows.
        boolean usedCache = true;
        String categoriesJson = FrameStorage.readJsonFile(this, "QuotesCategoryName");
        if(categoriesJson != null) {
            // Clearing stops repeated calls from appending the same categories twice.
            if(categories.size() > 0)
                categories.clear();

            String fileReadTime = String.valueOf(System.currentTimeMillis());
            // The stored time is kept as a string and parsed to a long below, so a stored value
            // that is not a number would throw NumberFormatException.
            String lastLoadTime = prefs.getString("pref_last_load_time", "1570007491990");

            Date fileReadTimeDate = new Date(Long.parseLong(fileReadTime));
            Date lastLoadTimeDate = new Date(Long.parseLong(lastLoadTime));
            long diff = fileReadTimeDate.getTime() - lastLoadTimeDate.getTime();
            // toHours truncates, so the cache counts as fresh for under 60 minutes. At 59 minutes
            // the diff is 3,540,000 ms, which gives 0 hours and uses the cache. At 60 minutes it
            // gives 1 and a fetch starts. A negative diff, from a clock set back, also counts as
            // fresh.
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            if(diffHours < 1) {
                categories.addAll(FrameStorage.parseCategories(categoriesJson));
                // The pager is built only after the list is filled, because the adapter takes its
                // count and titles from it.
                setupViewPager();
                progressBar.setVisibility(View.GONE);
            }
            else
                usedCache = false;
        }
        else
            usedCache = false;

        if(!usedCache) {
            fetchCategories();
        }
    }

    private void fetchCategories()
    {
        APIClient.ApiInterface apiInterface = APIClient.getRetrofit().create(APIClient.ApiInterface.class);

        Call<JsonObject> call = apiInterface.getQuotesAllCategoryName(AppConfig.appId);
        // The request runs asynchronously, so the activity shows no categories until a callback
        // succeeds.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse");

                    Log.e("RetrofitResponce",""+response.body());

                    JSONObject responseJson = null;
                    try {
                        // The Gson tree is turned into a string and reparsed as org.json, because
                        // saveCategories works on a JSONObject.
                        responseJson = new JSONObject(new Gson().toJson(response.body()));
                        String time = String.valueOf(System.currentTimeMillis());
                        // The time is stored only once the file is written, so a response that
                        // can't be saved neither marks an old file fresh nor fetches again.
                        if (saveCategories(responseJson)) {
                            prefs.putString("pref_last_load_time", time);
                            // The file was just written and the time just stored, so this call
                            // should find the file and a 0-hour difference and take the cached
                            // path.
                            loadCategories();
                        } else
                            Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        // A reply that cannot be reparsed shows no toast and leaves the screen
                        // empty.
                        e.printStackTrace();
                    }


                } else {
                    // A non-2xx HTTP status arrives here rather than in onFailure.
                    Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network errors, and replies that cannot be converted, end here.
                Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Returns false, with nothing written, when an entry lacks a field.
     */
    public boolean saveCategories(JSONObject obj)
    {
        JSONArray dataArr = null;
        try {
            // A missing "data" array also throws, so false is returned.
            dataArr = obj.getJSONArray("data");

            // Keep only the id and name of each category.
            JSONArray newArray = new JSONArray();
            // Each entry is rebuilt with only its two fields. For example,
            // {"FrameCategory_Id":3,"Category_Name":"Love",...} becomes
            // {"FrameCategory_Id":3,"Category_Name":"Love"}.
            for(int i=0; i<dataArr.length(); ++i){
                JSONObject jsonObj = dataArr.getJSONObject(i);

                // org.json's getInt also accepts a numeric string such as "3", but throws on text
                // that is not a number.
                int categoryId = jsonObj.getInt("FrameCategory_Id");
                String categoryName = jsonObj.getString("Category_Name");

                JSONObject objNew = new JSONObject();
                objNew.put("FrameCategory_Id", categoryId);
                objNew.put("Category_Name", categoryName);
                newArray.put(objNew);
            }

            // The file is written only after every entry has parsed, so a failure halfway through
            // leaves any earlier file as it was.
            FrameStorage.writeJsonFile(getApplicationContext(), newArray.toString(), "QuotesCategoryName");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setupViewPager()
    {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager(), this);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        tabLayout.setTabRippleColor(null);
        // The tabs are created here from the adapter's count and titles, so the loop that follows
        // can only replace their views after this call.
        tabLayout.setupWithViewPager(viewPager);
        for(int i=0; i<tabLayout.getTabCount(); ++i)
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));

        tabLayout.setVisibility(View.VISIBLE);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_all_quotes);

        if(AppConfig.adsEnabled)
            loadBannerAd();

        // findViews must come first, because initViews and loadCategories use the views it
        // assigns.
        findViews();
        initViews();
        setupNavigation();
        loadCategories();
    }
    /**
     * An inner class, so it reads the activity's categories list directly rather than holding its
     * own copy.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter
    {
        Context context;
        public CategoryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for positions whose fragment is not already
            // held by the fragment manager.
            return new QuotesFragment(categories.get(position));
        }

        View createTabView(int position)
        {
            // The view is inflated with no parent, so the layout parameters of the root in
            // frame_cat_tab are not applied.
            View view = LayoutInflater.from(AllQuotesActivity.this).inflate(R.layout.frame_cat_tab, null);
            TextView tvCatName = view.findViewById(R.id.tvThemeName);
            tvCatName.setText(categories.get(position).categoryName);
            return view;
        }

        @Override
        public int getCount() {
            Log.i("TagTest",  "getCount : "+categories.size());
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.i("TagTest",  "getPageTitle : "+categories.get(position).categoryName);
            return categories.get(position).categoryName;
        }

    }

}
