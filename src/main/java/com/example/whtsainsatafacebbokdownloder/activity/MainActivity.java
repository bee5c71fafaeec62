/*
 * Home screen that links to the Facebook, Instagram and WhatsApp sections, runs an image slider
 * and a banner ad view, and shows a grid of templates from one quote category picked at random.
 * onCreate binds the views and sets the listeners, which also create preferences and categoryList,
 * and then calls loadQuotes. loadQuotes uses the cached category file or fetches it, then picks a
 * category and sets fragmentName and categoryId. loadTemplates, displayTemplates and
 * fetchTemplates share those two fields to read, fetch and save that category's templates. Load
 * times kept in preferences decide whether a cache is fresh: one hour for categories and three
 * hours for templates. A back press shows the interstitial first if one is loaded, then the exit
 * sheet.
 */
package com.example.whtsainsatafacebbokdownloder.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.adapter.SliderAdapter;
import com.example.whtsainsatafacebbokdownloder.adapter.TemplateListAdapter;
import com.example.whtsainsatafacebbokdownloder.fragment.ExitBottomSheet;
import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookMainActivity;
import com.example.whtsainsatafacebbokdownloder.insatgram.activity.MainActivitySaverInstagram;
import com.example.whtsainsatafacebbokdownloder.model.FrameCategory;
import com.example.whtsainsatafacebbokdownloder.model.FrameItem;
import com.example.whtsainsatafacebbokdownloder.model.SliderItem;
import com.example.whtsainsatafacebbokdownloder.retrofit.APIClient;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.example.whtsainsatafacebbokdownloder.util.FrameStorage;
import com.example.whtsainsatafacebbokdownloder.util.PermissionUtil;
import com.example.whtsainsatafacebbokdownloder.util.PrefsHelper;
import com.example.whtsainsatafacebbokdownloder.whtsapp.activity.WhtsappStatusMainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mobiapps.statusdavetogallery.R;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity {

    private SliderView imageSlider;
    PrefsHelper preferences;
    /**
     * Filled from the cached category file and cleared before each refill, so repeated loadQuotes
     * calls don't pile up entries.
     */
    ArrayList<FrameCategory> categoryList;
    /**
     * Created lazily in loadTemplates and given to TemplateListAdapter; displayTemplates appends
     * to it, so loadTemplates clears it first.
     */
    public ArrayList<FrameItem> templateList;
    /**
     * Id of the randomly chosen category, sent to the server by fetchTemplates.
     */
    int categoryId;
    RecyclerView recyclerView;
    RelativeLayout headerLayout, loadingLayout;
    LinearLayout retryLayout;
    Button retryButton;
    ImageView facebookIcon, instagramIcon, whatsappIcon;
    TextView viewAllQuotesText;
    /**
     * "QuotesFrgmnt_" plus the chosen category name; used as the template cache file name and
     * inside that category's load-time preference key.
     */
    String fragmentName;
    Context context;

    private InterstitialAd interstitialAd;

    /**
     * Stays 0 until onBackPressed sets it to 100, the value onAdClosed checks before it opens the
     * exit sheet.
     */
    private int exitFlag;


    /**
     * Asks again for the permission. permanentlyDenied is true when the user has denied it for good, so no request
     * dialog would appear; the user is sent to app settings with request code 111 instead.
     * Otherwise the runtime request is repeated with code 123, the code onRequestPermissionsResult
     * handles. The dialog can't be cancelled, so the user must answer.
     */
    private void showPermissionDialog(final boolean permanentlyDenied) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        builder.setCancelable(false);
        builder.setTitle(R.string.permission_necessary);
        builder.setMessage(R.string.external_storage_and_camera_permission_are_necessary);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Runtime permission requests exist only from API 23 (M); on older versions the
                // button just closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permanentlyDenied) {
                        showSettingsDialog(111);
                    } else {
                        requestPermissions(PermissionUtil.storagePermissions, 123);
                    }
                }
            }
        });

        builder.create().show();
    }


    /**
     * A choice that can't be cancelled, between the settings screen and leaving; Exit calls
     * finishAffinity, which finishes this activity and those below it in the task that share its
     * affinity.
     */
    private void showSettingsDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        builder.setTitle("Necessary permission");
        builder.setCancelable(false);
        builder.setMessage("Allow Required Permission");
        builder.setPositiveButton("settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAppSettings(requestCode);
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        builder.show();
    }

    // navigating user to app settings
    private void openAppSettings(int requestCode) {
        // The package: URI opens the details page of this app, where the user can grant the
        // permission by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The request code comes back through onActivityResult, which only passes it on to super.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Must run after setContentView and before setClickListeners, which attaches listeners to
     * these views.
     */
    private void bindViews() {
        facebookIcon = findViewById(R.id.ivFb);
        instagramIcon = findViewById(R.id.ivInsta);
        whatsappIcon = findViewById(R.id.ivWp);
        recyclerView = findViewById(R.id.rvQuotes);
        headerLayout = findViewById(R.id.headerStatusVideo);
        loadingLayout = findViewById(R.id.rl_loading_pager);
        retryLayout = findViewById(R.id.llRetry);
        retryButton = findViewById(R.id.btnRetry);
        viewAllQuotesText = findViewById(R.id.tvQuotesAll);
        imageSlider = findViewById(R.id.imageSlider);
    }

    private void setClickListeners() {
        // preferences and categoryList are created here, so loadQuotes must not run before this
        // method.
        preferences = PrefsHelper.getInstance(this);
        categoryList = new ArrayList<>();

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FacebookMainActivity.class);
                startActivity(intent);
            }
        });
        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MainActivitySaverInstagram.class);
                startActivity(intent);
            }
        });
        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WhtsappStatusMainActivity.class);
                startActivity(intent);
            }
        });


        viewAllQuotesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AllQuotesActivity.class));
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a connection, the retry panel gives way to the loading one and the whole
                // chain restarts from loadQuotes; without one, the retry panel stays up.
                if (AppConfig.isNetworkAvailable(MainActivity.this)) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                    loadQuotes();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.no_internet_con), Toast.LENGTH_SHORT).show();
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupSlider() {

        // Four fixed items, each pairing a banner drawable with a package-style string and the
        // label "Ad".
        List<SliderItem> sliderItemList = new ArrayList<>();
        sliderItemList.add(new SliderItem(R.drawable.dslr_camera_banner, "com.sampleapps.dSLRcameraeffect", "Ad"));
        sliderItemList.add(new SliderItem(R.drawable.voice_lock_banner, "com.demoapps.voicescreenlock", "Ad"));
        sliderItemList.add(new SliderItem(R.drawable.flash_light_banner, "com.demoapps.flashblinkcallandsms", "Ad"));
        sliderItemList.add(new SliderItem(R.drawable.text_on_photo_banner, "com.demoapps.textonphotoimage", "Ad"));

        SliderAdapter adapter = new SliderAdapter(this, sliderItemList);
        imageSlider.setSliderAdapter(adapter);
        imageSlider.startAutoCycle();
    }

    /**
     * The listener's onAdClosed callback opens the exit sheet when exitFlag is 100. It always requests a
     * new interstitial so the next one can be shown.
     */
    private void setupAds() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is loaded once here; only the interstitial is requested again after it
        // closes.
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adInterReq = new AdRequest.Builder().build();
        // The first interstitial is requested at startup so it may be ready by the first back
        // press; onBackPressed checks isLoaded before showing it.
        interstitialAd.loadAd(adInterReq);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (exitFlag ==100) {
                    showExitBottomSheet();
                }
                loadInterstitialAd();

            }
        });
    }

    /**
     * Requests the next ad into the same InterstitialAd object.
     */
    private void loadInterstitialAd(){
        AdRequest adInterReq = new AdRequest.Builder().build();
        interstitialAd.loadAd(adInterReq);
    }

    private void showExitBottomSheet() {
        ExitBottomSheet bottomSheet = new ExitBottomSheet();
        bottomSheet.show(getSupportFragmentManager(), "ExitBottomSheet");
    }


    /**
     * Uses the cached category file when it was saved under an hour ago, or at any age when
     * offline. With no cache and no network it shows retry; in every other case
     * fetchQuoteCategories runs, and it calls back into this method after saving.
     */
    private void loadQuotes() {
        String categoriesJson = FrameStorage.readJsonFile(MainActivity.this, "QuotesCategoryName");
        Log.i("TAGTAG", "Value of str : " + categoriesJson);

        if (categoriesJson != null) {
            // Cleared so the addAll below doesn't duplicate categories when this runs again after
            // a fetch.
            if (categoryList.size() > 0)
                categoryList.clear();

            String currentTimeStr = String.valueOf(System.currentTimeMillis());
            // When no load time has been stored yet, the fixed fallback string is parsed instead.
            String loadTimeStr = preferences.getString("pref_last_load_time", "1570007491990");

            Date currentTime = new Date(Long.parseLong(currentTimeStr));
            Date lastLoadTime = new Date(Long.parseLong(loadTimeStr));

            long diff = currentTime.getTime() - lastLoadTime.getTime();
            // toHours truncates, so a diff of 59 minutes gives 0 and counts as fresh, while 61
            // minutes gives 1 and does not; a negative diff, after the clock moves back, also
            // counts as fresh.
            if (TimeUnit.MILLISECONDS.toHours(diff) < 1) {

                categoryList.addAll(FrameStorage.parseCategories(categoriesJson));
                // Math.random() is below 1, so the index falls in 0..size-1; with 5 categories and
                // 0.73 it is (int) 3.65 = 3.
                int randomIndex = (int) (Math.random() * categoryList.size());
                fragmentName = "QuotesFrgmnt_" + categoryList.get(randomIndex).categoryName;
                categoryId = categoryList.get(randomIndex).categoryId;
                Log.i("TagMainMenuRandom", "Random Quotes ID : " + categoryId + " Name : " + fragmentName);
                // loadTemplates depends on the fragmentName and categoryId set just above.
                loadTemplates();
                return;
            } else if (!AppConfig.isNetworkAvailable(MainActivity.this)) {
                // Offline, an expired category cache is still used rather than showing nothing.
                categoryList.addAll(FrameStorage.parseCategories(categoriesJson));
                int randomIndex = (int) (Math.random() * categoryList.size());
                fragmentName = "QuotesFrgmnt_" + categoryList.get(randomIndex).categoryName;
                categoryId = categoryList.get(randomIndex).categoryId;
                Log.i("TagMainMenuRandom", "Random Quotes ID : " + categoryId + " Name : " + fragmentName);
                loadTemplates();
                return;
            }
        } else {
            // With no cache and no network there is nothing to show, so the retry panel replaces
            // both the header and the loading view.
            if (!AppConfig.isNetworkAvailable(MainActivity.this)) {
                headerLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Reached when a network is available and the cache is either stale or missing.
        fetchQuoteCategories();
    }

    // This method fetch quote category
    private void fetchQuoteCategories() {
        Retrofit retrofit = APIClient.getRetrofit();
        APIClient.ApiInterface service = retrofit.create(APIClient.ApiInterface.class);
        // Retrofit on Android delivers these callbacks on the main thread, so views can be changed
        // inside them.
        service.getQuotesAllCategoryName(AppConfig.appId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse");
                    Log.e("RetrofitResponce", "" + response.body());
                    JSONObject jsonObject = null;
                    try {
                        // The Gson JsonObject is turned into text and parsed again as an org.json
                        // JSONObject, the type saveCategories reads.
                        jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        String currentTime = String.valueOf(System.currentTimeMillis());
                        // The time is stored only once the file is written; a response that can't
                        // be saved offers retry instead of fetching again.
                        if (saveCategories(jsonObject)) {
                            preferences.putString("pref_last_load_time", currentTime);
                            // loadQuotes now finds a file under an hour old and picks a category
                            // from it.
                            loadQuotes();
                            loadTemplates();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // A body that can't be parsed is only logged, and the loading panel stays
                        // visible.
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx response only shows a toast; the loading panel is left as it is.
                    Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure the loading panel is swapped for the retry panel, whose
                // button starts over from loadQuotes.
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    // This method loads the template data from the cache or the server
    private void loadTemplates() {

        headerLayout.setVisibility(View.VISIBLE);

        String jsonString = FrameStorage.readJsonFile(getApplicationContext(), fragmentName);
        if (jsonString != null) {
            // templateList is still null on the first call, so it is created before
            // displayTemplates appends to it.
            if (templateList == null)
                templateList = new ArrayList<>();

            // Cleared so that addAll in displayTemplates doesn't duplicate items on a reload.
            if (templateList.size() > 0)
                templateList.clear();

            String currentTimeStr = String.valueOf(System.currentTimeMillis());
            // Each category's templates keep their own load time.
            String loadTimeStr = preferences.getString("pref_last_load_time_template_" + fragmentName, "1570007491990");

            Date currentTime = new Date(Long.parseLong(currentTimeStr));
            Date lastLoadTime = new Date(Long.parseLong(loadTimeStr));

            long diff = currentTime.getTime() - lastLoadTime.getTime();
            // A three-hour window, truncated as in loadQuotes: 2h59m gives 2 and counts as fresh,
            // while 3h gives 3 and does not.
            if (TimeUnit.MILLISECONDS.toHours(diff) < 3) {

                displayTemplates();
                return;
            } else if (!AppConfig.isNetworkAvailable(MainActivity.this)) {
                // Offline, the cached templates are shown at any age, as the categories are.
                displayTemplates();
                return;
            }
        } else {
            if (!AppConfig.isNetworkAvailable(MainActivity.this)) {

                // No template cache and no network: the loading view is hidden and retry is
                // offered.
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                return;
            }
        }

        // Reached when this category's cache is stale or missing and a network is available.
        fetchTemplates();
    }

    // This method set the data into adapter and bind with views
    private void displayTemplates() {

        // The loading panel is hidden whether or not data is found.
        loadingLayout.setVisibility(View.GONE);
        // The file is read again here rather than passed in, so this also works when called from
        // the callbacks in fetchTemplates.
        String jsonData = FrameStorage.readJsonFile(getApplicationContext(), fragmentName);
        if (jsonData != null) {
            templateList.addAll(FrameStorage.parseFrameItems(jsonData));
            // Three columns, which is why SpacingItemDecoration pads positions 0 to 2.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            // Added only once, because this method can run many times on the same RecyclerView and
            // each call would stack another spacing decoration.
            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(new SpacingItemDecoration(AppConfig.dpToPx(this, 4.0F)));
            // A new adapter is set on each call, over the same templateList.
            TemplateListAdapter templateListAdapter = new TemplateListAdapter(this, templateList);
            recyclerView.setAdapter(templateListAdapter);
        } else
            retryLayout.setVisibility(View.VISIBLE);
    }

    // This method fetch frames list from server
    private void fetchTemplates() {
        Retrofit retrofit = APIClient.getRetrofit();
        APIClient.ApiInterface service = retrofit.create(APIClient.ApiInterface.class);
        // Sends the chosen categoryId as a string, with a fixed second argument "1".
        service.getSubFrameList(String.valueOf(categoryId), "1").enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("Test", "onResponse");
                Log.e("RetrofitResponceQuotes", "" + response.body());
                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse Successful");
                    JSONObject jsonObject = null;
                    try {
                        // The same Gson-to-org.json conversion as in fetchQuoteCategories, for
                        // AppConfig.saveTemplates.
                        jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        String currentTime = String.valueOf(System.currentTimeMillis());
                        // Written under fragmentName, the same file name that loadTemplates and
                        // displayTemplates read. The template time is stored only once it is
                        // written, so loadTemplates sees a fresh cache and displays instead of
                        // fetching again; a response that can't be saved shows any older file.
                        if (AppConfig.saveTemplates(jsonObject, MainActivity.this, fragmentName)) {
                            preferences.putString("pref_last_load_time_template_" + fragmentName, currentTime);
                            // loadTemplates then clears templateList and displays the fresh file.
                            loadTemplates();
                        } else
                            displayTemplates();

                    } catch (JSONException e) {
                        // A body that can't be parsed is only logged.
                        e.printStackTrace();
                    }

                } else {
                    Log.e("Test", "onResponse Fali");
                    // A non-2xx response only shows a toast; the loading panel is left as it is.
                    Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("Test", "onFailure");
                Log.e("RetrofitResponce", "Error :  " + t.getMessage());
                // On a network failure any older cached file is still shown; if there is none,
                // displayTemplates shows the retry panel.
                displayTemplates();
            }
        });
    }

    // save categories into file; false when an entry lacks a field and nothing was written
    public boolean saveCategories(JSONObject object) {
        try {
            // getJSONArray throws when "data" is missing, so the method returns false and writes
            // nothing.
            JSONArray responseArray = object.getJSONArray("data");
            JSONArray resultArray = new JSONArray();
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject category = responseArray.getJSONObject(i);
                int id = category.getInt("FrameCategory_Id");
                String name = category.getString("Category_Name");
                // Only the id and the name are copied and other fields are dropped; e.g.
                // {FrameCategory_Id:7, Category_Name:"Love", Image:"x"} is stored as
                // {FrameCategory_Id:7, Category_Name:"Love"}.
                JSONObject catObj = new JSONObject();
                catObj.put("FrameCategory_Id", id);
                catObj.put("Category_Name", name);
                resultArray.put(catObj);

            }
            // Written only after every entry has parsed, under the same file name that loadQuotes
            // reads, so a bad entry in the middle of the array leaves the old file in place.
            FrameStorage.writeJsonFile(getApplicationContext(), resultArray.toString(), "QuotesCategoryName");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds top spacing to the first grid row only; other rows and sides get no offset.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            // Positions 0, 1 and 2 form the first row of the three-column grid set in
            // displayTemplates.
            if (position==0 || position == 1 || position == 2) {
                outRect.top = spacing;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The flag is set before show() so that onAdClosed opens the exit sheet after the ad. With
        // no loaded ad, or with ads off and interstitialAd null, the sheet opens directly.
        exitFlag = 100;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            showExitBottomSheet();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        context = MainActivity.this;

        PermissionUtil.checkStoragePermission(MainActivity.this);

        // With ads off, interstitialAd stays null, a case onBackPressed checks.
        if(AppConfig.adsEnabled) {
            setupAds();
        }
        // Order matters: views must be bound before listeners are attached, and setClickListeners
        // creates the preferences and list that loadQuotes uses.
        bindViews();
        setClickListeners();
        setupSlider();
        loadQuotes();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123 is handled, the code showPermissionDialog uses.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permanentlyDenied;
            // Still denied, with no rationale to show after a request, means the user has denied
            // it for good, so the dialog sends the user to settings.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permanentlyDenied = true;
            } else {
                // If the permission was granted this returns without a dialog; if it is still
                // denied but can be asked again, the dialog repeats the plain request.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                    return;
                }
                permanentlyDenied = false;
            }
            // The dialog can loop: its button requests again, and the result comes back to this
            // method.
            showPermissionDialog(permanentlyDenied);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
