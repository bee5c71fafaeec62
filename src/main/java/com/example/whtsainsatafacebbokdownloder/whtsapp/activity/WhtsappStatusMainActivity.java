/*
 * Hosts three tabbed pages, photos, videos and saved statuses, behind a storage-permission check.
 * onCreate sets the window to fullscreen, loads a banner when AppConfig.adsEnabled is set, binds
 * the views and then runs initSetup. initSetup builds the pages at once when storage access is
 * already granted, or asks for it, in which case onRequestPermissionsResult builds them after a
 * grant. The pager, tab strip, current activity and a resumed flag live in public static fields
 * that any other class can read. The views must be bound before setupViewPager runs, because it
 * writes to them.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.TabPagerAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappSaved;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappVideo;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.WhtsappImageFragment;
import com.example.whtsainsatafacebbokdownloder.whtsapp.permission.PermissionChecker;
import com.example.whtsainsatafacebbokdownloder.whtsapp.permission.PermissionUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

/**
 * The main activity. This controls the permissions requests and initializes the fragments.
 */
public class WhtsappStatusMainActivity extends AppCompatActivity {

    /**
     * Static, so other code can reach the pager and tabs without a reference to the activity;
     * bindViews reassigns both on each onCreate, so they point at the most recently created
     * instance.
     */
    public static ViewPager viewPager;
    public static TabLayout tabLayout;
    /**
     * Cleared in onCreate each time the activity is created.
     */
    public static boolean isStarting;
    /**
     * Set in onCreate to the newest instance of this activity.
     */
    public static Activity currentActivity;
    /**
     * True only between onResume and the next onPause or onDestroy.
     */
    public static boolean isResumed;
     Toolbar toolbar;

     /**
      * Loading view that stays visible until setupViewPager hides it, so it remains on screen
      * while storage access is missing.
      */
     LinearLayout loaderLayout;

    WhtsappImageFragment imageFragment;
     FragmentWhtsappVideo videoFragment;
     FragmentWhtsappSaved savedFragment;

    /**
     * Filled with the three pages in setupViewPager; it stays null until storage access has been
     * granted.
     */
    public TabPagerAdapter adapter;

    /**
     * Captured at construction, so it is this activity itself, not the application context.
     */
    public Context context = this;

    /**
     * The OK button runs the given listener; Cancel has no listener and only closes the dialog.
     */
    private void showConfirmDialog(final String diaMsg, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(diaMsg)
                .setPositiveButton(com.mobiapps.statusdavetogallery.R.string.btn_ok, listener)
                .setNegativeButton(com.mobiapps.statusdavetogallery.R.string.cancel_btn, null)
                .create()
                .show();
    }

    /**
     * Loads a banner into the adView of the layout; onCreate calls it after setContentView so
     * findViewById can find the view.
     */
    private void setupAds() {
        AdView adView = (AdView) findViewById(com.mobiapps.statusdavetogallery.R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(com.mobiapps.statusdavetogallery.R.id.mainToolbar);
        viewPager = (ViewPager) findViewById(com.mobiapps.statusdavetogallery.R.id.pager);
        tabLayout = (TabLayout) findViewById(com.mobiapps.statusdavetogallery.R.id.tbLayout);
        loaderLayout = (LinearLayout) findViewById(com.mobiapps.statusdavetogallery.R.id.lltLoader);
    }

    /**
     * setSupportActionBar has to run before the getSupportActionBar calls, which would otherwise
     * return null; elevation 0 removes the toolbar's shadow.
     */
    private void initSetup() {
        PermissionChecker.checkStoragePermission(this);
        PermissionUtils.applyStatusBarColor(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0.0F);

        // With access already granted the pages are built now; otherwise the request goes out with
        // code 201 and onRequestPermissionsResult builds them after a grant.
        if (PermissionUtils.hasStoragePermission(this))
            setupViewPager();
        else {
            requestStoragePermission();
        }
    }

    private void setupExtras() {
    }


    /**
     * Requests the storage permission that hasStoragePermission checks.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 201);

    }

    /**
     * Hides the loader, makes sure the save folder exists under the external storage root, then
     * builds the pager with three pages in the fixed order Photo, Video, Saved, so tab i gets the
     * custom view for page i.
     */
    public void setupViewPager() {
        loaderLayout.setVisibility(View.GONE);
        File saveFolder = new File(Environment.getExternalStorageDirectory().toString()
                + "/All Status Downloader/Status Saver");

        // mkdirs also creates the missing parent folder along with the target.
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }

        imageFragment = new WhtsappImageFragment();
        videoFragment = new FragmentWhtsappVideo();
        savedFragment = new FragmentWhtsappSaved();

        // With three pages, a limit of 2 keeps every page alive from any selected tab: from Photo,
        // both Video and Saved are retained.
        viewPager.setOffscreenPageLimit(2);
        adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        adapter.addFragment(getString(com.mobiapps.statusdavetogallery.R.string.Photo), imageFragment);
        adapter.addFragment(getString(com.mobiapps.statusdavetogallery.R.string.Video), videoFragment);
        adapter.addFragment(getString(com.mobiapps.statusdavetogallery.R.string.save), savedFragment);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Custom tab views are set after setupWithViewPager because that call rebuilds the tabs
        // from the adapter titles and would drop any views set earlier.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }

        tabLayout.setVisibility(View.VISIBLE);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content has been
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(com.mobiapps.statusdavetogallery.R.layout.activity_whtsapp_main_status);

        currentActivity = this;

        if (AppConfig.adsEnabled)
            setupAds();

        isStarting = false;

        bindViews();
        // bindViews must run first, since initSetup and setupViewPager use toolbar, loaderLayout,
        // viewPager and tabLayout.
        initSetup();
        setupExtras();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow, enabled in initSetup, acts as back and finishes the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 201 is the code that requestStoragePermission passes. Only the first result is read, and
        // a denial returns with the loader still showing.
        if (requestCode == 201 || requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), com.mobiapps.statusdavetogallery.R.string.perm_granted, Toast.LENGTH_SHORT).show();
            } else {
                return;
            }
            setupViewPager();

        } else if (requestCode == 11001) {

            // A cancelled request delivers empty result arrays, and nothing is done then.
            if (grantResults.length <= 0) {
                return;
            }

            boolean isStoragePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (!isStoragePermissionGranted) {

                // When the system would not show a rationale, a dialog is shown whose OK
                // re-requests with code 201 on Android 6.0 and later; otherwise the request is
                // repeated through PermissionUtils with code 11001.
                if (!PermissionUtils.shouldShowStorageRationale(this)) {
                    showConfirmDialog("You need to allow access permissions", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestStoragePermission();
                                return;
                            }
                        }
                    });
                    return;
                }
                PermissionUtils.requestStoragePermission(this, 11001);

            } else {
                // A grant under 11001 builds the pages the same way a grant under 201 does.
                setupViewPager();
            }
        } else {
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }
}
