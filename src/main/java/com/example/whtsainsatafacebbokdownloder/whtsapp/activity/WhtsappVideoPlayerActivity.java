/*
 * Plays a set of status videos in a horizontal, one-page-at-a-time list and offers save or delete,
 * set-as-WhatsApp-status and share actions for the video on screen. onCreate binds the views, then
 * setupPlayer reads the starting file and index from the launching intent, fills the list from the
 * static videoList and keeps currentFile and position in step while the user swipes. setupButtons
 * wires the actions, which act on currentFile. The save/delete button flips on isDownloaded, which
 * updateDeleteButton derives by looking for a same-named file in the save folder. Deleting ends
 * the activity with RESULT_OK and the index in the "pos" extra.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.example.whtsainsatafacebbokdownloder.facebook.MediaScanNotifier;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.VideoAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappSaved;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.WhtsappImageFragment;
import com.example.whtsainsatafacebbokdownloder.whtsapp.model.SavedStatus;
import com.example.whtsainsatafacebbokdownloder.whtsapp.permission.PermissionUtils;
import com.example.whtsainsatafacebbokdownloder.whtsapp.storage.FileCopier;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;

public class WhtsappVideoPlayerActivity extends AppCompatActivity {
    /**
     * Created and given its ad request in setupPlayer.
     */
    private InterstitialAd interstitialAd;

    /**
     * Built in setupPlayer with this activity; the copy itself goes through the static
     * FileCopier.copyAndScan.
     */
    FileCopier fileHelper;

    Toolbar toolbar;

    /**
     * The launching intent; the extras read are "pos" (a file path), "position" (an index) and the
     * mere presence of "isDownload".
     */
    Intent intent;

    RecyclerView recyclerView;

    /**
     * Index in videoList of the page on screen; it starts from the intent's "position" extra, is
     * updated on each scroll and is returned in the result when a file is deleted.
     */
    int position = 0;

    TextView deleteText;
    ImageView setStatusButton;
    ImageView shareButton;
    ImageView deleteButton;
    ImageView backButton;

    /**
     * Chooses the save/delete button's action: true means the current video has a copy in the save
     * folder, or the screen was opened with the "isDownload" extra.
     */
    private boolean isDownloaded = false;

    /**
     * Fixed at launch by the "isDownload" extra; when true, delete removes currentFile itself
     * instead of the copy at savedPath.
     */
    private boolean fromDownload = false;

    /**
     * The file on screen; the save/delete, set-status and share buttons all act on it.
     */
    File currentFile;

    /**
     * Absolute path of the matching copy in the save folder, set whenever a same-named file is
     * found there.
     */
    private String savedPath;

    /**
     * Static, so it holds whatever was stored before this activity was started; the adapter and
     * the scroll listener both index into it with position.
     */
    public static ArrayList<SavedStatus> videoList = new ArrayList<>();

    /**
     * Inizza le variabili riferite ai componenti dell'UI.
     */
    private void bindViews() {

        toolbar = (Toolbar) findViewById(com.mobiapps.statusdavetogallery.R.id.toolbarvideoplayer);

        deleteButton = (ImageView) findViewById(com.mobiapps.statusdavetogallery.R.id.imgDelete);
        deleteText = (TextView) findViewById(com.mobiapps.statusdavetogallery.R.id.txtDelete);

        setStatusButton = (ImageView) findViewById(com.mobiapps.statusdavetogallery.R.id.imgSetStatus);
        shareButton = (ImageView) findViewById(com.mobiapps.statusdavetogallery.R.id.imgShareStatus);
        recyclerView = (RecyclerView) findViewById(com.mobiapps.statusdavetogallery.R.id.recyclerViewVideo);

        backButton = (ImageView) findViewById(com.mobiapps.statusdavetogallery.R.id.imgBack);
    }

    /**
     * Reads the extras, sets up the ads and the paged list, and registers the scroll and back
     * listeners. Everything runs in one try block, so an exception at any step, for example
     * getExtras() returning null when no extras were sent, is printed and the remaining steps are
     * skipped.
     */
    private void setupPlayer() {
        PermissionUtils.applyStatusBarColor(this);

        fileHelper = new FileCopier(this);

          /*
        inizializza la toolbar
         */
        setSupportActionBar(toolbar);
        // Raises the toolbar above its sibling views so the list does not cover it.
        toolbar.bringToFront();

        try {
            intent = getIntent();

            if (intent != null) {
                currentFile = new File(intent.getExtras().getString("pos"));
                position = (int) intent.getExtras().getInt("position");
                // Only the presence of the extra counts, not its value; in that case
                // updateDeleteButton is not run and the button keeps its layout state.
                if (intent.hasExtra("isDownload")) {
                    isDownloaded = true;
                    fromDownload = true;
                } else
                    updateDeleteButton();
            }
             /*
              carica l'interstitial ad
             */
            MobileAds.initialize(getApplicationContext(), getString(com.mobiapps.statusdavetogallery.R.string.admob_app_id));
            // MobileAds is initialized above before the interstitial is created and its first ad
            // request is sent.
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId(getString(com.mobiapps.statusdavetogallery.R.string.interstitial_full_screen));

            AdRequest adInterstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adInterstitialRequest);

            // Setup layout manager for items with orientation
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

            //To enable snap effect.

            final PagerSnapHelper helper = new PagerSnapHelper();
            // A horizontal layout plus PagerSnapHelper makes each swipe settle on a single video,
            // as in a pager.
            helper.attachToRecyclerView(recyclerView);

            // Attach the adapter to the recyclerview to populate items
            recyclerView.setAdapter(new VideoAdapter(this, videoList));

            // Jumps to the chosen video; this runs after the adapter is set, since before that
            // there are no items to scroll to.
            recyclerView.scrollToPosition(position);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    // Mid-swipe this is the left-hand page: sliding from index 2 to 3 reports 2
                    // until the snap completes and a later callback reports 3, so currentFile and
                    // the button lag until the list settles.
                    position = layoutManager.findFirstVisibleItemPosition();

                    // The adapter was given this same list, so the page index maps straight to its
                    // entry.
                    currentFile = new File(videoList.get(position).getUrl());

                    // Runs on every scroll callback; outside download mode the save folder is
                    // listed again each time to refresh the button.
                    if (getIntent() != null) {
                        if (getIntent().hasExtra("isDownload")) {
                            isDownloaded = true;
                        } else
                            updateDeleteButton();
                    }
                }
            });

            // The on-screen back image goes through onBackPressed, the same as the system back
            // key.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAds() {
        AdView adView = (AdView) findViewById(com.mobiapps.statusdavetogallery.R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setupButtons() {
        // One button with two jobs, chosen by isDownloaded: save a copy into the save folder, or
        // confirm and delete.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!isDownloaded) {
                        // Copies the file, after which the loop below looks for the copy by name
                        // to record savedPath; if no match is found, isDownloaded stays false and
                        // the next tap copies again.
                        FileCopier.copyAndScan(new File(currentFile.getAbsolutePath()));
                        deleteButton.setImageResource(com.mobiapps.statusdavetogallery.R.drawable.insta_ic_delete);
                        // The tag records which icon is shown, as a drawable id.
                        deleteButton.setTag(R.drawable.insta_ic_delete);

                        String targetPath = Environment.getExternalStorageDirectory().toString() + "/All Status Downloader/Status Saver";
                        File targetDirector = new File(targetPath);
                        File[] files = targetDirector.listFiles();
                        for (int i = 0; files != null && i < files.length; i++) {
                            if (files[i].getName().equals(currentFile.getName())) {
                                savedPath = files[i].getAbsolutePath();
                                isDownloaded = true;
                                break;
                            } else {
                                isDownloaded = false;
                            }
                        }
                        Toast.makeText(WhtsappVideoPlayerActivity.this, com.mobiapps.statusdavetogallery.R.string.downlod_success, Toast.LENGTH_SHORT).show();
                        deleteText.setText(getResources().getString(com.mobiapps.statusdavetogallery.R.string.del_btn));
                    } else {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(WhtsappVideoPlayerActivity.this, com.mobiapps.statusdavetogallery.R.style.AppAlertDialogWa);
                        alertDialog.setTitle(com.mobiapps.statusdavetogallery.R.string.deletetitle);
                        alertDialog.setMessage(getResources().getString(com.mobiapps.statusdavetogallery.R.string.deleteMessage_vdo));

                        // Nothing is deleted until the positive button is pressed; Cancel only
                        // closes the dialog.
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {

                                    // In download mode the file on screen is itself the saved
                                    // copy, so it is deleted directly; otherwise the copy at
                                    // savedPath is deleted and the original status file stays in
                                    // place.
                                    deleteFile(fromDownload ? currentFile : new File(savedPath));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        alertDialog.setPositiveButton(WhtsappVideoPlayerActivity.this.getString(com.mobiapps.statusdavetogallery.R.string.delete_btn), listener);

                        // Setting Negative Button
                        alertDialog.setNegativeButton(WhtsappVideoPlayerActivity.this.getString(com.mobiapps.statusdavetogallery.R.string.cancel_btn), null);

                        // Showing Alert Message
                        alertDialog.show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        setStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                // Video extensions are sent as video, anything else as image, as share does.
                String type = currentFile.getName().toLowerCase().matches(".*(mp4|mkv|mov|gif|3gp|avi|flv)") ? "video/*" : "image/*";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), currentFile);
                    try {
                        Intent i = new Intent("android.intent.action.SEND");
                        i.setType(type);
                        // Targets WhatsApp only; if it is not installed, startActivity throws
                        // ActivityNotFoundException and a toast is shown instead.
                        i.setPackage("com.whatsapp");
                        i.putExtra("android.intent.extra.STREAM", contentUri);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), com.mobiapps.statusdavetogallery.R.string.wa_not_found_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Uri templateUri = Uri.parse(new StringBuffer().append("file://").append(currentFile.getAbsolutePath()).toString());
                    try {
                        Intent i2 = new Intent("android.intent.action.SEND");
                        i2.setType(type);
                        i2.setPackage("com.whatsapp");
                        i2.putExtra("android.intent.extra.STREAM", templateUri);
                        startActivity(i2);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), com.mobiapps.statusdavetogallery.R.string.wa_not_found_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A file that no longer exists stops the share with a toast.
                if (!currentFile.exists()) {
                    Toast.makeText(WhtsappVideoPlayerActivity.this, com.mobiapps.statusdavetogallery.R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent("android.intent.action.SEND");

                // Video extensions are shared as video, anything else as image
                String type = currentFile.getAbsolutePath().toLowerCase().endsWith(".mp4") || currentFile.getAbsolutePath().toLowerCase().endsWith("mkv")
                        || currentFile.getAbsolutePath().toLowerCase().endsWith("mov")
                        || currentFile.getAbsolutePath().toLowerCase().endsWith("gif")
                        || currentFile.getAbsolutePath().toLowerCase().endsWith("3gp")
                        || currentFile.getAbsolutePath().toLowerCase().endsWith("avi")
                        || currentFile.getAbsolutePath().toLowerCase().endsWith("flv") ? "video/*" : "image/*";

                // Set the type of the file to be shared
                intent.setType(type);
                // The message text carries the app name and a store link built from the package
                // name.
                intent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) +
                        ": " + getString(R.string.get_free_) + getString(R.string.app_name) +
                        " Music at here : https://play.google.com/store/apps/details?id=" + getPackageName());

                // Tell it to the other app
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(WhtsappVideoPlayerActivity.this, getPackageName(), new File(currentFile.getAbsolutePath())));
                // Wrapping the intent in a chooser lets the user pick any app that accepts the
                // type set above.
                startActivity(Intent.createChooser(intent, getString(com.mobiapps.statusdavetogallery.R.string.share_img)));
            }
        });
    }

    /**
     * Aggiorna il bottone di eliminazione se il file è presente nella cartella salvataggi,
     * altrimenti mostra il bottone di download.
     */
    private void updateDeleteButton() {
        // The folder is created first, with its parents, so that an existing folder is what gets
        // listed. An empty or unreadable folder falls through to the download state.
        String targetPath = Environment.getExternalStorageDirectory().toString() + "/All Status Downloader/Status Saver";
        File targetDirector = new File(targetPath);

        if (!targetDirector.exists()) {
            targetDirector.mkdirs();
        }

        File[] files = targetDirector.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // Only names are compared: a saved "abc.mp4" marks any current file named
                // "abc.mp4" as downloaded, and the first match sets savedPath and ends the search.
                if (files[i].getName().equals(currentFile.getName())) {
                    savedPath = files[i].getAbsolutePath();
                    isDownloaded = true;
                    break;
                } else {
                    isDownloaded = false;
                }
            }
            // Without a match isDownloaded ends up false and the download icon and label are set
            // below.
            if (isDownloaded) {
                deleteButton.setImageResource(com.mobiapps.statusdavetogallery.R.drawable.insta_ic_delete);
                deleteText.setText(getResources().getString(com.mobiapps.statusdavetogallery.R.string.del_btn));

                deleteButton.setTag(R.drawable.insta_ic_delete);
                return;
            }
        }

        deleteButton.setImageResource(com.mobiapps.statusdavetogallery.R.drawable.ic_download);

        deleteText.setText(getResources().getString(com.mobiapps.statusdavetogallery.R.string.down_btn));
        deleteButton.setTag(R.drawable.ic_download);
    }

    /**
     * Elimina il file se esiste, notifica la cancellazione e chiude l'activity restituendo
     * la posizione corrente.
     * @param fileToDelete il file da eliminare
     */
    public void deleteFile(File fileToDelete) {
        // The toast and the media-scan notice both need the file to have existed and been removed;
        // the notifier is created with the deleted file and not kept.
        if (fileToDelete.exists() && fileToDelete.delete()) {
            new MediaScanNotifier(this, fileToDelete);
            Toast.makeText(getApplicationContext(), com.mobiapps.statusdavetogallery.R.string.delete_success, Toast.LENGTH_SHORT).show();

        }
        // The result is set before finish so the caller receives the current position with
        // RESULT_OK, even when the file was already gone or could not be deleted.
        Intent intent = new Intent();
        intent.putExtra("pos", position);
        setResult(RESULT_OK, intent);
        finish();
        // finish does not stop this method, so the static adapters of the saved and image lists
        // are still refreshed afterwards; each is skipped while null.
        try {
            if(FragmentWhtsappSaved.adapterWhtsappSaved != null) {
                FragmentWhtsappSaved.adapterWhtsappSaved.notifyDataSetChanged();
            }
            if(WhtsappImageFragment.adapterWhtsappImage != null) {
                WhtsappImageFragment.adapterWhtsappImage.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the system back key, the on-screen back image and the toolbar home item.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(com.mobiapps.statusdavetogallery.R.layout.activity_whtsapp_video_player);

        // The banner needs the content view set first so findViewById finds adView.
        if (AppConfig.adsEnabled)
            setupAds();

        // bindViews must run before setupPlayer and setupButtons, which both use the bound views;
        // the button listeners read currentFile, which setupPlayer sets.
        bindViews();
        setupPlayer();
        setupButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home item behaves like back.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
