/*
 * Shows one category's images in a three-column grid, backed by a per-category JSON cache file
 * that is refreshed from the server once it is five hours old or older. onCreateView binds the
 * views, sets up the grid, then calls loadQuotes, which chooses cache or network by the time
 * stored after the last saved fetch. A successful fetch is trimmed to seven fields per item,
 * written to the cache and time-stamped, then shown by calling loadQuotes again, which now finds a
 * fresh cache. onAttach sets context and onDetach clears it, so the asynchronous callbacks can
 * tell when the fragment has been detached.
 */
package com.example.whtsainsatafacebbokdownloder.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.adapter.HorizontalQuotesAdapter;
import com.example.whtsainsatafacebbokdownloder.model.FrameCategory;
import com.example.whtsainsatafacebbokdownloder.model.FrameItem;
import com.example.whtsainsatafacebbokdownloder.retrofit.APIClient;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.example.whtsainsatafacebbokdownloder.util.FrameStorage;
import com.example.whtsainsatafacebbokdownloder.util.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mobiapps.statusdavetogallery.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class QuotesFragment extends Fragment {

    RecyclerView recyclerView;
    ArrayList<FrameItem> quotes;
    HorizontalQuotesAdapter adapter;
    PrefsHelper prefs;
    LinearLayout retryLayout;
    Button retryButton;
    LinearLayout progressLayout;
    Context context;
    private View rootView;
    /**
     * Keys both the cache file name and its load-time preference.
     */
    private String categoryName;
    /**
     * Sent to the server as a string to select this category's items.
     */
    int categoryId;

    public QuotesFragment() {
    }

    /**
     * The category also goes into the arguments, which onAttach reads back when the framework
     * recreates this fragment through the no-argument constructor.
     */
    public QuotesFragment(FrameCategory category) {
        this.categoryName = category.categoryName;
        this.categoryId = category.categoryId;
        Bundle args = new Bundle();
        args.putString("categoryName", categoryName);
        args.putInt("categoryId", categoryId);
        setArguments(args);
        Log.i("TabName", "Name : " + categoryName);
        Log.i("TabName", "Id : " + categoryId);
    }


    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.rvImages);
        progressLayout = rootView.findViewById(R.id.llProgress);
        retryLayout = rootView.findViewById(R.id.llRetry);
        retryButton = rootView.findViewById(R.id.btnRetry);
    }

    /**
     * setupGridLayout uses recyclerView, so bindViews must run first; quotes starts empty so the
     * first fetch can fill it.
     */
    private void initData() {
        prefs = PrefsHelper.getInstance(context);
        setupGridLayout();
        quotes = new ArrayList<>();
    }

    /**
     * Chooses between cache and network; it also runs from the retry button and again after each
     * saved fetch.
     */
    private void loadQuotes() {
        retryLayout.setVisibility(View.GONE);

        String jsonData = FrameStorage.readJsonFile(context, "QuotesFrgmnt_" + categoryName);
        if (jsonData != null) {

            if (quotes == null)
                quotes = new ArrayList<>();

            // Emptied because loadQuotesFromCache appends, so running this again after a fetch or
            // a retry does not duplicate items.
            if (quotes.size() > 0)
                quotes.clear();

            String currentTime = String.valueOf(System.currentTimeMillis());
            // Each category's cache keeps its own load time.
            String lastSavedTime = prefs.getString("pref_last_load_time_" + categoryName, "1570007491990");

            Date d1 = new Date(Long.parseLong(currentTime));
            Date d2 = new Date(Long.parseLong(lastSavedTime));
            // toHours truncates: a save 4 h 59 min ago gives 4 and uses the cache, while 5 h 1 min
            // ago gives 5 and fetches. A saved time in the future gives a negative difference and
            // also uses the cache.
            long diffInMillis = d1.getTime() - d2.getTime();
            long hours = TimeUnit.MILLISECONDS.toHours(diffInMillis);
            // Cached data younger than 5 hours is used without a server request
            if (hours < 5) {
                loadQuotesFromCache();
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                if (AppConfig.isNetworkAvailable(context)) {
                    fetchQuotesFromServer();
                } else {
                    // A stale cache while offline shows the retry row, not the old items.
                    progressLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // No cache file yet, so only the network can fill the grid.
            if (AppConfig.isNetworkAvailable(context)) {
                fetchQuotesFromServer();
            } else {
                progressLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends to quotes and reverses them, so the last stored item shows first. The spacing
     * decoration is added once. With no cached file it shows the retry row.
     */
    private void loadQuotesFromCache() {
        String jsonData = FrameStorage.readJsonFile(context, "QuotesFrgmnt_" + categoryName);
        if (jsonData != null) {
            quotes.addAll(FrameStorage.parseFrameItems(jsonData));
            Collections.reverse(quotes);
            progressLayout.setVisibility(View.GONE);
            // A new adapter over the same list replaces any earlier adapter.
            adapter = new HorizontalQuotesAdapter(context, quotes);
            recyclerView.setAdapter(adapter);

            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(new SpacingItemDecoration(AppConfig.dpToPx(context, 4.0F)));
        } else
            retryLayout.setVisibility(View.VISIBLE);
    }

    private void fetchQuotesFromServer() {
        // On Android, Retrofit runs the callbacks on the main thread, so they can update views
        // directly.
        Retrofit retrofit = APIClient.getRetrofit();
        final APIClient.ApiInterface service = retrofit.create(APIClient.ApiInterface.class);

        // The category id is sent as a string; the second argument is always "1".
        Call<JsonObject> call = service.getSubFrameList(String.valueOf(categoryId), "1");
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("Test", "onFailure");
                // Detached meanwhile: the context is gone and nothing is shown any more.
                if (context == null)
                    return;
                // Falls back to any cached file. With none, the retry row is shown.
                loadQuotesFromCache();
                // Hides the spinner that loadQuotes showed for a stale cache.
                progressLayout.setVisibility(View.GONE);
                Log.e("RetrofitResponce", "Error :  " + t.getMessage());
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("Test", "onResponse");
                Log.e("RetrofitResponce", "" + response.body());
                if (context == null)
                    return;
                // An unsuccessful HTTP status only shows a toast; unlike a network failure, it
                // does not fall back to the cache.
                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse Successful");

                    try {
                        // Gson writes the body back out as text so org.json can parse it for
                        // saveQuotesFromJson.
                        JSONObject jsonObj = new JSONObject(new Gson().toJson(response.body()));
                        String currentTime = String.valueOf(System.currentTimeMillis());
                        // The time is stored only once the file is written, so loadQuotes sees a
                        // fresh cache and reads it instead of fetching again. A response that
                        // can't be saved falls back to the cache as a failed request does.
                        if (saveQuotesFromJson(jsonObj)) {
                            prefs.putString("pref_last_load_time_" + categoryName, currentTime);
                            loadQuotes();
                        } else
                            loadQuotesFromCache();

                        progressLayout.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        // Only re-parsing the body can throw here, since saveQuotesFromJson
                        // catches its own JSONException; the grid is left as it was.
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                    }
                } else {
                    progressLayout.setVisibility(View.GONE);
                    Log.e("Test", "onResponse Fali");
                    Toast.makeText(context, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void setRetryListener() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the whole cache-or-network decision.
                loadQuotes();
            }
        });
    }

    private void setupGridLayout() {
        recyclerView.setHasFixedSize(true);
        // Three columns; SpacingItemDecoration assumes this count for its first row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    }

    /**
     * Keeps only seven fields per item of "data". If any item lacks one, the whole write is
     * skipped, the previous file stays and false is returned.
     */
    public boolean saveQuotesFromJson(JSONObject object) {

        try {
            // A body without a "data" array throws here and nothing is written.
            JSONArray jsonArray = object.getJSONArray("data");

            JSONArray array = new JSONArray();
            // An empty array still writes "[]", so the cache then exists and shows an empty grid
            // until it turns stale.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject imageData = jsonArray.getJSONObject(i);

                // getInt throws for a non-numeric id, while getString turns numbers and booleans
                // into text, so saved fields can differ in type from the server's.
                int Child_Frame_Category_Id = imageData.getInt("Child_Frame_Category_Id");
                String FrameCategory_Id = imageData.getString("FrameCategory_Id");
                String Status = imageData.getString("Status");
                String Img_name = imageData.getString("Img_name");
                String thumbNailImg = imageData.getString("thumbnail_img");
                String imgFullUrl = imageData.getString("Img_full_url");
                String IsHorizontal = imageData.getString("IsHorizontal");

                JSONObject savedItem = new JSONObject();
                savedItem.put("Child_Frame_Category_Id", Child_Frame_Category_Id);
                savedItem.put("FrameCategory_Id", FrameCategory_Id);
                savedItem.put("Status", Status);
                savedItem.put("Img_name", Img_name);
                savedItem.put("thumbnail_img", thumbNailImg);
                savedItem.put("Img_full_url", imgFullUrl);
                savedItem.put("IsHorizontal", IsHorizontal);

                array.put(savedItem);
            }

            FrameStorage.writeJsonFile(context, array.toString(), "QuotesFrgmnt_" + categoryName);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Read here, before onCreateView, so a recreated fragment has its category before
        // loadQuotes runs.
        if (getArguments() != null) {
            categoryName = getArguments().getString("categoryName");
            categoryId = getArguments().getInt("categoryId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_all_quoes, container, false);
        bindViews();
        initData();
        setRetryListener();
        loadQuotes();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that fetch callbacks arriving later return early.
        this.context = null;
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        // Adds top spacing to the first row of the three-column grid
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Layout positions 0, 1 and 2 form the first row of the three-column grid; all other
            // items get no offset.
            if (parent.getChildLayoutPosition(view) == 0 ||
                    parent.getChildLayoutPosition(view) == 1 ||
                    parent.getChildLayoutPosition(view) == 2) {
                outRect.top = spacing;
            }
        }
    }
}
