/*
 * A RecyclerView adapter that shows up to the first 12 FrameItem templates. Each one is loaded by
 * Glide with a centre crop and 8 dp rounded corners. The holder's loader is hidden once the image
 * is ready. Tapping an item opens ViewQuotesActivity with the full list and the tapped position,
 * so the viewer can go beyond the items shown.
 */
package com.example.whtsainsatafacebbokdownloder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.whtsainsatafacebbokdownloder.activity.ViewQuotesActivity;
import com.example.whtsainsatafacebbokdownloder.model.FrameItem;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.mobiapps.statusdavetogallery.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class TemplateListAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<FrameItem> items;

    public TemplateListAdapter(@NonNull Context context, ArrayList<FrameItem> items) {
        this.context = context;
        this.items = items;
    }

    // Shows at most 12 templates.
    @Override
    public int getItemCount() {
        // For example, 5 items show 5, while 12 or 30 items show 12.
        if(items.size() < 12)
            return items.size();
        else
            return 12;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is never rebound to a different
        // position. onCreateViewHolder ignores the type.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindTemplateItem((TemplateViewHolder) holder, position);
    }

    public void bindTemplateItem(final TemplateViewHolder holder, final int position) {

        // The transforms run in order: the crop first fills the view, then the 8 dp corners,
        // converted to pixels, are rounded on the cropped image.
        RequestOptions options = new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(AppConfig.dpToPx(context, 8))});

        // The card is made visible on every bind, whatever state the layout starts in.
        holder.card.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(items.get(position).getImgFullUrl())
                .apply(options)
                .into(new DrawableImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // The super call is what puts the drawable into the ImageView; without it
                        // only the loader would change.
                        super.onResourceReady(resource, transition);
                        // The loader is hidden only on success, so a failed load leaves it
                        // showing.
                        holder.loader.setVisibility(View.INVISIBLE);
                    }
                });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TagQuotes", "Click...");
                Intent intent = new Intent(context, ViewQuotesActivity.class);
                // The full list is passed, not just the first 12. It goes through the Serializable
                // overload, so each FrameItem must be serializable.
                intent.putExtra("arr", items);
                intent.putExtra("pos", position);
                context.startActivity(intent);
            }
        });
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder{

        CardView card;
        ImageView image;
        AVLoadingIndicatorView loader;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cardView);
            image = itemView.findViewById(R.id.imgtemplate);
            loader = itemView.findViewById(R.id.aviChildLoader);
        }
    }

    public TemplateViewHolder inflateItem(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.raw_template_list, parent, false);
        return new TemplateViewHolder(view);
    }
}
