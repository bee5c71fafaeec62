/*
 * Binds each saved status either as a video played in a VideoView or as an image loaded with
 * Glide, with the url's extension deciding which. currentViewHolder records the holder whose video
 * last started, so preparing another video or binding an image pauses it first. A play/pause
 * button appears on touch, and delayed handler tasks hide it again after five seconds.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.adapter;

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
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.whtsapp.model.SavedStatus;
import com.mobiapps.statusdavetogallery.R;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {
    MediaController mediaController;
    Context context;
    private ArrayList<SavedStatus> items;
    /**
     * Holder whose video most recently started playing; null after an image row is bound.
     */
    private VideoViewHolder currentViewHolder;

    public VideoAdapter(Context context, ArrayList<SavedStatus> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Each position is its own view type, so a holder is only ever reused for the position it
        // was created for.
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindView((VideoViewHolder) viewHolder, position);
    }

    public void bindView(final VideoViewHolder holder, final int position) {
        SavedStatus status = this.items.get(position);
        // Matches on the lowercased url ending with no dot check, so a.MP4 counts as a video and a
        // gif goes to the VideoView too.
        if (status.getUrl().toLowerCase().endsWith("mp4") || status.getUrl().toLowerCase().endsWith("mkv")
                || status.getUrl().toLowerCase().endsWith("mov") || status.getUrl().toLowerCase().endsWith("gif")
                || status.getUrl().toLowerCase().endsWith("3gp") || status.getUrl().toLowerCase().endsWith("avi")
                || status.getUrl().toLowerCase().endsWith("flv")) {
            Log.e("WhatIsIt", "Video");
            holder.videoContainer.setVisibility(View.VISIBLE);
            holder.imageContainer.setVisibility(View.GONE);
            this.mediaController = new MediaController(this.context, false);
            this.mediaController.setAnchorView(holder.videoView);
            Uri uri = Uri.parse(status.getUrl());
            // Null removes any built-in controls, leaving playPauseButton as the playback control.
            holder.videoView.setMediaController(null);
            holder.videoView.setVideoURI(uri);
            holder.videoView.requestFocus();
            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Pauses the video that started last, so only one plays at a time.
                    if (VideoAdapter.this.currentViewHolder != null) {
                        VideoAdapter.this.currentViewHolder.videoView.pause();
                    }
                    Log.e("WhatIsIt", "onPrepared");
                    // Fit the video into its container while keeping the aspect ratio.
                    float videoRatio = ((float) mediaPlayer.getVideoWidth()) / ((float) mediaPlayer.getVideoHeight());
                    int measuredWidth = holder.videoContainer.getMeasuredWidth();
                    int measuredHeight = holder.videoContainer.getMeasuredHeight();
                    float containerWidth = (float) measuredWidth;
                    float containerHeight = (float) measuredHeight;
                    ViewGroup.LayoutParams layoutParams = holder.videoView.getLayoutParams();
                    // Worked: a 1920x1080 video (ratio 1.78) in a 1080x1920 container (0.56) takes
                    // the first branch, 1080 wide and 1080/1.78 ≈ 607 tall; a 720x1280 video
                    // (0.5625) in a 1080x1080 container gets 607 wide and 1080 tall.
                    if (videoRatio > containerWidth / containerHeight) {
                        layoutParams.width = measuredWidth;
                        layoutParams.height = (int) (containerWidth / videoRatio);
                    } else {
                        layoutParams.width = (int) (containerHeight * videoRatio);
                        layoutParams.height = measuredHeight;
                    }
                    holder.videoView.setLayoutParams(layoutParams);
                    holder.videoView.start();
                    // Recorded only once playback starts, so the next prepared video or image bind
                    // can pause this one.
                    VideoAdapter.this.currentViewHolder = holder;
                    holder.playPauseButton.setImageResource(R.drawable.vdo_pause);
                }
            });
            holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Shows the play icon at the end so the user can start again.
                    if (holder.videoView != null) {
                        holder.playPauseButton.setVisibility(View.VISIBLE);
                        holder.playPauseButton.setImageResource(R.drawable.vdo_play);
                    }
                }
            });
            holder.videoView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint({"ClickableViewAccessibility"})
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Each touch toggles the button; returning false lets the VideoView handle the
                    // touch as well.
                    if (holder.playPauseButton.getVisibility() == View.GONE) {
                        holder.playPauseButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.playPauseButton.setVisibility(View.GONE);
                    }
                    // Every touch posts another hide task and none are cancelled, so the button
                    // can vanish sooner than five seconds after the latest touch.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            holder.playPauseButton.setVisibility(View.GONE);
                        }
                    }, 5000);
                    return false;
                }
            });
            holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Chooses from the actual playing state and shows the icon for the next
                    // action.
                    if (holder.videoView.isPlaying()) {
                        Log.e("WhatIsIt", "Image");
                        holder.videoView.pause();
                        holder.playPauseButton.setImageResource(R.drawable.vdo_play);
                    } else {
                        Log.e("WhatIsIt", "start");
                        holder.videoView.start();
                        holder.playPauseButton.setImageResource(R.drawable.vdo_pause);
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            holder.playPauseButton.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
            });
            // The button also hides five seconds after binding, even without a touch.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    holder.playPauseButton.setVisibility(View.GONE);
                }
            }, 5000);
        } else {
            Log.e("WhatIsIt", "Image");
            // An image row pauses the tracked video and clears the tracker, so it won't be paused
            // again later.
            if (this.currentViewHolder != null) {
                this.currentViewHolder.videoView.pause();
            }
            if (holder.videoView != null) {
                Log.e("WhatIsIt", "not null");
                holder.videoView.pause();
            }
            this.currentViewHolder = null;
            holder.videoContainer.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.VISIBLE);
            // Glide loads the file from its url path into the photo view.
            com.bumptech.glide.Glide.with(this.context).load(status.getUrl()).into(holder.photo);
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions; RecyclerView uses them only if stable ids are enabled.
        return i;
    }

    public VideoViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Inflates the page layout without attaching it; RecyclerView attaches it itself.
        return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.play_video_viewpager_item, viewGroup, false));
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        ImageView playPauseButton;
        RelativeLayout imageContainer;
        RelativeLayout videoContainer;
        VideoView videoView;

        public VideoViewHolder(View view) {
            super(view);
            this.videoView = (VideoView) view.findViewById(R.id.videoPlayer);
            this.playPauseButton = (ImageView) view.findViewById(R.id.imgPlayPause);
            this.photo = (ImageView) view.findViewById(R.id.imgPhoto);
            this.videoContainer = (RelativeLayout) view.findViewById(R.id.rltVideoView);
            this.imageContainer = (RelativeLayout) view.findViewById(R.id.rltImgView);
        }
    }
}
