/*
 * Holds the views of one media grid cell so that a RecyclerView adapter can bind the thumbnail,
 * overlay, play, check, selection and the download and share controls without looking them up
 * again. The constructor looks up all nine views once from the inflated item view.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.whtsapp.view.WaRoundedImageView;
import com.mobiapps.statusdavetogallery.R;

public class MediaViewHolder extends RecyclerView.ViewHolder {
    public WaRoundedImageView overlayImage;
    public ImageView playImage;
    public ImageView checkImage;
    public WaRoundedImageView thumbImage;
    public WaRoundedImageView selectorImage;
    public ImageView downloadButton;
    public ImageView shareButton;
    public LinearLayout selectionLayout;
    public LinearLayout actionLayout;

    /**
     * Each lookup is cast to the widget type its field expects, so a view with that id but another
     * class throws ClassCastException; an id missing from the layout leaves its field null.
     */
    public MediaViewHolder(View view) {
        super(view);
        this.thumbImage = (WaRoundedImageView) view.findViewById(R.id.roundedImgThumb);
        this.selectorImage = (WaRoundedImageView) view.findViewById(R.id.roundedImgSelector);
        this.playImage = (ImageView) view.findViewById(R.id.imgPlay);
        this.overlayImage = (WaRoundedImageView) view.findViewById(R.id.roundedImgOverlay);
        this.downloadButton = (ImageView) view.findViewById(R.id.imgDownload);
        this.shareButton = (ImageView) view.findViewById(R.id.imgShare);
        this.actionLayout = (LinearLayout) view.findViewById(R.id.liner_action);
        this.selectionLayout = (LinearLayout) view.findViewById(R.id.liner_selection);
        this.checkImage = (ImageView) view.findViewById(R.id.imgcheck);
    }
}
