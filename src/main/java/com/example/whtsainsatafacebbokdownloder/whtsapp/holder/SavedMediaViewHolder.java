/*
 * Holds the views of one cell in the saved-media grid for a RecyclerView adapter. It matches
 * MediaViewHolder except that imgDelete takes the place of imgDownload, and it resolves its nine
 * views once in the constructor.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.whtsapp.view.WaRoundedImageView;
import com.mobiapps.statusdavetogallery.R;

public class SavedMediaViewHolder extends RecyclerView.ViewHolder {
    public WaRoundedImageView overlayImage;
    public WaRoundedImageView thumbImage;
    public WaRoundedImageView selectorImage;
    public ImageView playImage;
    public ImageView checkImage;
    public LinearLayout selectionLayout;
    public ImageView shareButton;
    public ImageView deleteButton;
    public LinearLayout actionLayout;

    /**
     * The casts fail with ClassCastException if a view with one of these ids has another class,
     * and any id absent from the inflated layout leaves its field null.
     */
    public SavedMediaViewHolder(View view) {
        super(view);
        this.thumbImage = (WaRoundedImageView) view.findViewById(R.id.roundedImgThumb);
        this.selectorImage = (WaRoundedImageView) view.findViewById(R.id.roundedImgSelector);
        this.playImage = (ImageView) view.findViewById(R.id.imgPlay);
        this.overlayImage = (WaRoundedImageView) view.findViewById(R.id.roundedImgOverlay);
        this.checkImage = (ImageView) view.findViewById(R.id.imgcheck);
        this.selectionLayout = (LinearLayout) view.findViewById(R.id.liner_selection);
        this.shareButton = (ImageView) view.findViewById(R.id.imgShare);
        this.deleteButton = (ImageView) view.findViewById(R.id.imgDelete);
        this.actionLayout = (LinearLayout) view.findViewById(R.id.liner_action);
    }
}
