/*
 * Builds one preview page per media item, using a VideoView for items flagged isDownloaded and an
 * ImageView loaded by Picasso for the rest, both reading the item's local path. The pager calls
 * instantiateItem as pages are created and setPrimaryItem whenever the current page is settled,
 * and the latter moves the static video and icon references to the shown page. Because those
 * statics outlive any one adapter, the constructor clears them. On each page the play icon hides 5
 * seconds after creation and after each touch or tap.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.example.whtsainsatafacebbokdownloder.insatgram.model.MediaItem;
import com.mobiapps.statusdavetogallery.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * ViewPager adapter that shows a video or an image per media item. The static videoView and
 * playPauseIcon hold the views of the page shown now (set in setPrimaryItem); the listeners of
 * each page act on that page's own views.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    public static VideoView videoView;
    public static ImageView playPauseIcon;
    public ArrayList<MediaItem> items;
    /**
     * Overwritten by every instantiateItem call, so these refer to the most recently created page,
     * which need not be the page shown.
     */
    private ImageView imageView;
    private LinearLayout failedLayout;
    private LayoutInflater inflater;

    public PreviewPagerAdapter(Context context, ArrayList<MediaItem> items) {
        this.items = items;
        // Drops the views of an earlier preview, so nothing acts on them before a page is shown.
        videoView = null;
        playPauseIcon = null;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // The object is the page view itself, as returned by instantiateItem, so it can be removed
        // directly.
        viewGroup.removeView((View) obj);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public Object instantiateItem(ViewGroup viewGroup, final int i) {
        View page = this.inflater.inflate(R.layout.adapter_instagram, viewGroup, false);

        this.imageView = page.findViewById(R.id.ivPreviewMedia);
        // These locals shadow the static fields; the listeners below capture them, so each page's
        // buttons act on that page's own views.
        final ImageView playPauseIcon = page.findViewById(R.id.ivVideo);
        this.failedLayout = page.findViewById(R.id.lltMediaFailed);
        final VideoView videoView = page.findViewById(R.id.vvPreviewMedia);
        // The flag selects video handling: the video view is shown and the image view hidden.
        if (this.items.get(i).isDownloaded()) {

            this.items.get(i).getTitle();
            android.util.Log.e("Videourltrrrrr", ">>>" + this.items.get(i).isDownloaded());
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // Playback starts in setPrimaryItem once the page is shown, so the play icon shows
            // until then. If the file is missing, the video view stays visible but empty.
            if (new File(items.get(i).getLocalPath()).exists()) {
                android.util.Log.e("Videourl", ">>>" + Uri.parse(items.get(i).getLocalPath()));
                File localPath = new File(items.get(i).getLocalPath());

                videoView.setVideoPath(String.valueOf(localPath));
                videoView.setDrawingCacheEnabled(true);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageResource(R.drawable.vdo_play);

            }

        } else {
            String path = this.items.get(i).getLocalPath();
            playPauseIcon.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // A missing image file leaves the image view empty, with no error shown.
            if (new File(path).exists()) {
                Picasso.get().load(new File(path)).into(imageView);
            }
        }

        // When playback ends, showing the play icon lets the next tap call start again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (playPauseIcon != null) {
                    playPauseIcon.setVisibility(View.VISIBLE);
                    playPauseIcon.setImageResource(R.drawable.vdo_play);
                }
            }
        });

        // Each touch toggles the icon and posts its own 5-second hide, so touches at 0 s and 3 s
        // leave the icon hidden at 5 s, only 2 s after the second touch. Returning false lets the
        // event go on to the view's other handlers.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (playPauseIcon.getVisibility() == View.GONE) {
                    playPauseIcon.setVisibility(View.VISIBLE);
                } else {
                    playPauseIcon.setVisibility(View.GONE);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playPauseIcon.setVisibility(View.GONE);
                    }
                }, 5000);
                return false;
            }
        });


        playPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isPlaying decides the action, so the icon image always shows the action the next
                // tap will take.
                if (videoView.isPlaying()) {
                    Log.e("WhatIsIt", "Image");
                    videoView.pause();
                    playPauseIcon.setImageResource(R.drawable.vdo_play);
                } else {
                    Log.e("WhatIsIt", "start");
                    videoView.start();
                    playPauseIcon.setImageResource(R.drawable.vdo_pause);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playPauseIcon.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });


        // Hides the icon 5 seconds after the page is built, for video and image pages alike.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playPauseIcon.setVisibility(View.GONE);
            }
        }, 5000);
        // PagerAdapter requires the page to be added to the container here; the view is returned
        // as the page's key object.
        viewGroup.addView(page);
        return page;
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        // Only the shown page plays: the page shown before is paused and the new one started.
        VideoView shown = obj == null ? null : ((View) obj).findViewById(R.id.vvPreviewMedia);
        // ViewPager calls setPrimaryItem on every layout pass, and the identity check keeps the
        // current video from being restarted each time.
        if (shown != null && shown != videoView) {
            if (videoView != null) {
                videoView.pause();
                // The earlier page's icon is set back to play, so returning to that page shows the
                // right action.
                playPauseIcon.setImageResource(R.drawable.vdo_play);
            }
            videoView = shown;
            playPauseIcon = ((View) obj).findViewById(R.id.ivVideo);
            // Image pages also contain the video view, so they become videoView too, but playback
            // starts only for items flagged isDownloaded.
            if (this.items.get(i).isDownloaded()) {
                videoView.start();
                playPauseIcon.setImageResource(R.drawable.vdo_pause);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Matches by identity, because instantiateItem returns the page view as its key.
        return view == obj;
    }


}
