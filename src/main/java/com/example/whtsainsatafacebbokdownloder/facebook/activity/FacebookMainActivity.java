/*
 * Hosts a three-tab pager (downloads, Facebook, help) with a link field and a download button, and
 * starts a VideoDownloader when the typed link fits one of the accepted patterns. onCreate sets up
 * the window and loads the layout. findViews then fills the view fields that setupViews wires, so
 * that order must hold. Each onResume reads the clipboard and copies a newly seen post link into
 * the field, and lastLink stops the same clip from being pasted again. The views and the isActive
 * flag are public static, so they refer to the last instance that ran findViews.
 */
package com.example.whtsainsatafacebbokdownloder.facebook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.facebook.adapter.CategoryPagerAdapter;
import com.example.whtsainsatafacebbokdownloder.facebook.download.VideoDownloader;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.FacebookTabFragment;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.HelpFragment;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.VideoListFragment;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FacebookMainActivity extends AppCompatActivity {
    public static EditText searchEditText;
    public static ViewPager viewPager;
    /**
     * True between onResume and onPause; onDestroy also clears it.
     */
    public static boolean isActive;
    public static File downloadDir;
    public static List<Fragment> downloadFragments;
    private TabLayout tabLayout;
    CategoryPagerAdapter pagerAdapter;
    public ImageView backButton;
    RelativeLayout downloadButton;
    Context context;
    public Activity activity;
    Dialog progressDialog;
    /**
     * The last clipboard link copied into the field. Its starting text matches none of the https
     * patterns, so it can never equal an accepted clip and the first matching clip is always
     * taken.
     */
    String lastLink="last item downloaded";

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception maps to false; any other outcome counts as installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Must run after setContentView, because each lookup searches the loaded layout; the static
     * fields are overwritten by every new instance.
     */
    private void findViews() {
        backButton = findViewById(R.id.ivBackFB);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        searchEditText = findViewById(R.id.et_search);
        downloadButton = findViewById(R.id.rtDownload);
    }

    private void setupViews() {
        // Builds the save folder under the external storage root, as <root>/All Status
        // Downloader/Video Story/, and mkdirs creates any missing parent folders too.
        downloadDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "All Status Downloader" + File.separator + "Video Story" + File.separator);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // A dialog with no title that the user cannot dismiss; it is handed to each
        // VideoDownloader.
        this.progressDialog = new Dialog(Objects.requireNonNull(this));
        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setContentView(R.layout.download_dialog);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.rlFb).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               
                // Opens the Facebook app's launch screen when the package is installed; otherwise
                // a toast says it is not available.
                if (isAppInstalled("com.facebook.katana")) {
                    Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                    startActivity(launchIntentForPackage);
                } else {
                    Toast.makeText(FacebookMainActivity.this, R.string.fb_na, Toast.LENGTH_SHORT).show();
                }
            }
        });
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        downloadFragments = new ArrayList();
        // With three pages, a limit of 2 keeps every page alive from any position: from page 0,
        // pages 1 and 2 stay attached.
        viewPager.setOffscreenPageLimit(2);
         pagerAdapter = new CategoryPagerAdapter(this.getSupportFragmentManager(), this);
        // The order of these calls sets the tab indexes: 0 Downloads, 1 Facebook, 2 How to.
        // showDownloadsTab and the story branch below rely on indexes 0 and 1.
        pagerAdapter.addFragment("Downloads", new VideoListFragment());
        pagerAdapter.addFragment("Facebook", new FacebookTabFragment());
        pagerAdapter.addFragment("How to", new HelpFragment());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs from the adapter, so the custom tab views can only
        // be set after it.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first; when offline, no link test runs.
                if (AppConfig.isNetworkAvailable(context)) {
                    if (FacebookMainActivity.searchEditText.getText().toString().matches("https://www.facebook.com/(.*)") || FacebookMainActivity.searchEditText.getText().toString().matches("https://fb.watch/(.*)") ) {
                        Log.e("data>>>>", FacebookMainActivity.searchEditText.getText().toString());
                        new VideoDownloader(FacebookMainActivity.this.context, searchEditText.getText().toString(), FacebookMainActivity.this.progressDialog, searchEditText).startDownload();
                    } else if (!FacebookMainActivity.searchEditText.getText().toString().equals("") && FacebookMainActivity.searchEditText.getText().toString().contains("story")) {
                        FacebookMainActivity.viewPager.setCurrentItem(1);
                    } else {
                        Toast.makeText(FacebookMainActivity.this.context, getString(R.string.invalid_post_link), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FacebookMainActivity.this.context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("UseCompatLoadingForDrawables")
            public void afterTextChanged(Editable editable) {
                // Marks the button selected only while the field holds text.
                if (editable.length() > 0) {
                    downloadButton.setSelected(true);
                } else {
                    downloadButton.setSelected(false);
                }
            }
        });
    }

    /**
     * Reads only a plain-text primary clip, and only its first item. Any exception, such as a clip
     * item with no text, propagates to onResume, which logs it.
     */
    private void checkClipboardLink() throws Exception {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null && clipboardManager.hasPrimaryClip() && Objects.requireNonNull(clipboardManager.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            String clipText = Objects.requireNonNull(clipboardManager.getPrimaryClip()).getItemAt(0).getText().toString();
            // Accepts www, m and fb.watch links. Both sides of the compare are trimmed, so the
            // same link with different surrounding spaces counts as already seen.
            if ((clipText.matches("https://www.facebook.com/(.*)") || clipText.matches("https://fb.watch/(.*)")|| clipText.matches("https://m.facebook.com/(.*)")) && !lastLink.equals(clipText.trim())) {

                    lastLink = clipText.trim();

                    searchEditText.setText(clipText.trim());

               
            }
        }
    }


    private void loadAd() {
        ((AdView) findViewById(R.id.adView)).loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Switches to tab 0, the Downloads page.
     */
    public void showDownloadsTab() {
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which throws otherwise; the
        // fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.facebook_activity_main);
        if (AppConfig.adsEnabled) {
            loadAd();
        }
        // context is set here, before onResume reads the clipboard through it and before any click
        // handler uses it.
        context = this;
        activity = this;
        findViews();
        setupViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clipboard is checked on every return to the foreground, so a link copied in another
        // app shows up in the field when the user comes back.
        isActive = true;
        try {
            checkClipboardLink();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
