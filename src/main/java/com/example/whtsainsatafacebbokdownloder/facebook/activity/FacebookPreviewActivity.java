/*
 * Plays one saved video full screen and offers share, post-to-Facebook and delete actions for it.
 * The file path arrives as the "pos" string extra and is read in setupListeners, which also starts
 * playback and wires every button. A play/pause overlay appears on touch and is hidden by delayed
 * handler posts after 5 seconds. onPause stores the playback position and onResume seeks back to
 * it and plays, so the video always plays again when the screen returns. Deleting the file
 * refreshes VideoListFragment and closes the screen.
 */
package com.example.whtsainsatafacebbokdownloder.facebook.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.example.whtsainsatafacebbokdownloder.activity.MyApplication;
import com.example.whtsainsatafacebbokdownloder.facebook.MediaScanNotifier;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.VideoListFragment;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;

public class FacebookPreviewActivity extends AppCompatActivity {
    ImageView backButton;
    Context context;
    ImageView deleteButton;
    /**
     * Playback position in milliseconds, saved by pauseVideo. It stays 0 until the first pause, so
     * the first onResume seeks to the start.
     */
    int pausedPosition;
    ImageView playButton;
    ImageView setStatusButton;
    ImageView shareButton;
    VideoView videoView;
    File videoFile;
    int position;

    private void findViews() {
        videoView = findViewById(R.id.videoview);
        shareButton = findViewById(R.id.imgShareStatus);
        deleteButton = findViewById(R.id.imgDelete);
        setStatusButton = findViewById(R.id.imgSetStatus);
        backButton = findViewById(R.id.imgBack);
        playButton = findViewById(R.id.ivVideo);
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Requires intent extras: getExtras() returns null without them and this call would then
        // throw. "pos" carries a file path, not an index.
        videoFile=new File(getIntent().getExtras().getString("pos"));
        position =getIntent().getExtras().getInt("position");

        videoView.setVideoPath(String.valueOf(videoFile));
        playButton.setVisibility(View.VISIBLE);
        // Playback starts at once, so the overlay shows the pause icon.
        playButton.setImageResource(R.drawable.vdo_pause);
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When playback ends, the overlay reappears with the play icon so the video can be
                // started again.
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.vdo_play);
                }

            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch flips the overlay's visibility and posts a hide 5000 ms later;
                // earlier posts are not cancelled. Returning false leaves the touch event
                // unconsumed.
                if (playButton.getVisibility() == View.GONE) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        playButton.setVisibility(View.GONE);
                    }
                }, 5000);
                return false;
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The icon shows the action the next tap will take: play while paused, pause while
                // playing.
                if (videoView.isPlaying()) {
                    Log.e("WhatIsIt", "Image");
                    videoView.pause();
                    playButton.setImageResource(R.drawable.vdo_play);
                } else {
                    Log.e("WhatIsIt", "start");
                    videoView.start();
                    playButton.setImageResource(R.drawable.vdo_pause);
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        playButton.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
        // Hides the overlay 5 seconds after setup, even if the user never touches the screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                playButton.setVisibility(View.GONE);
            }
        }, 5000);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shares nothing if the file has been removed since the screen opened.
                if (!videoFile.exists()) {
                    Toast.makeText(FacebookPreviewActivity.this, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(videoFile.getAbsolutePath().endsWith(".mp4") || videoFile.getAbsolutePath().endsWith("mkv") || videoFile.getAbsolutePath().toLowerCase().endsWith("mov") || videoFile.getAbsolutePath().toLowerCase().endsWith("gif") || videoFile.getAbsolutePath().toLowerCase().endsWith("3gp") || videoFile.getAbsolutePath().toLowerCase().endsWith("avi") || videoFile.getAbsolutePath().toLowerCase().endsWith("flv") ? "video/*" : "image/*");
                // The shared text names the app and adds a store link built from the package name.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + ": " + FacebookPreviewActivity.this.getString(R.string.get_free_) + getString(R.string.app_name) + " Music at here : https://play.google.com/store/apps/details?id=" + getPackageName());
                // The content URI comes from FileProvider, with the package name as its authority.
                // A provider must be declared with that authority and a path covering the file;
                // otherwise getUriForFile throws IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FacebookPreviewActivity.this, new StringBuffer().append(getPackageName()).toString(), new File(videoFile.getAbsolutePath())));
                startActivity(Intent.createChooser(intent, getString(R.string.share_img)));
            }
        });
        setStatusButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                // Sends the video straight to the Facebook app package; nothing happens when the
                // file is gone.
                if (videoFile.exists()) {
                    FileProvider.getUriForFile(FacebookPreviewActivity.this.context, MyApplication.getContext().getPackageName() + ".provider", videoFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri videoUri = FileProvider.getUriForFile(FacebookPreviewActivity.this.context, FacebookPreviewActivity.this.context.getPackageName() + "", videoFile);
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setPackage("com.facebook.katana");
                            intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException unused) {
                            Toast.makeText(context, R.string.facebook_not_found_msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Uri fileUri =Uri.parse("file://" + videoFile.getAbsolutePath());
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setPackage("com.facebook.katana");
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException unused) {
                        Toast.makeText(context, R.string.facebook_not_found_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FacebookPreviewActivity.this, R.style.AppAlertDialogWa);
                builder.setTitle(R.string.deletetitle);
                builder.setMessage(FacebookPreviewActivity.this.getResources().getString(R.string.deleteMessage_vdo));
                builder.setPositiveButton(FacebookPreviewActivity.this.getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Carries on when the delete succeeds or the file is already gone; only a
                        // failed delete with the file still present stops here.
                        if (!videoFile.delete() && videoFile.exists()) {
                            Toast.makeText(context, "Video can't be deleted", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Tells the media scanner the path has changed so galleries drop the
                        // entry. After 500 ms it reloads the downloads list, closes this screen
                        // and dismisses the dialog.
                        new MediaScanNotifier(context, videoFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                VideoListFragment.refreshList();
                                onBackPressed();
                                dialog.cancel();
                            }
                        }, 500);
                    }
                });
                // Cancel only closes the dialog.
                builder.setNegativeButton(FacebookPreviewActivity.this.getString(R.string.cancel_btn), null);
                builder.show();
            }
        });
    }

    private void loadAd() {
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    /**
     * Records the position before pausing so resumeVideo can seek back to it.
     */
    private void pauseVideo() {
        this.pausedPosition = this.videoView.getCurrentPosition();
        this.videoView.pause();
        this.playButton.setImageResource(R.drawable.vdo_play);
        this.playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any background drawable on the view, seeks to the saved position and plays. This runs
     * on every onResume, including the first one right after onCreate.
     */
    private void resumeVideo() {
        this.videoView.setBackgroundDrawable(null);
        this.playButton.setImageResource(R.drawable.vdo_pause);
        this.videoView.seekTo(this.pausedPosition);
        this.videoView.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_facebook_preview);
        if (AppConfig.adsEnabled) {
            loadAd();
        }

        // The application context is used for toasts and URI building, so it outlives this
        // activity.
        context = getApplicationContext();
        findViews();
        setupListeners();
    }
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            pauseVideo();

        }

    }

    protected void onResume() {
        super.onResume();
        resumeVideo();
    }
}
