/*
 * A RecyclerView adapter that shows a list of FrameItem images. Glide loads each image as a bitmap
 * into the holder's ImageView, and the holder's loader is hidden once the image is ready. Tapping
 * an item opens ViewQuotesActivity with the whole list and the tapped position. The list is held
 * by reference, never copied, so changes made by the caller show on the next bind.
 */
package com.example.whtsainsatafacebbokdownloder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.whtsainsatafacebbokdownloder.activity.ViewQuotesActivity;
import com.example.whtsainsatafacebbokdownloder.model.FrameItem;
import com.mobiapps.statusdavetogallery.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Random;

public class HorizontalQuotesAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<FrameItem> quotes;
    /**
     * Eight colours, one chosen per bind by randomPlaceholder.
     */
    private  ColorDrawable[] placeholders = {
            new ColorDrawable(Color.parseColor("#9ACCCD")),
            new ColorDrawable(Color.parseColor("#8FD8A0")),
            new ColorDrawable(Color.parseColor("#CBD890")),
            new ColorDrawable(Color.parseColor("#DACC8F")),
            new ColorDrawable(Color.parseColor("#D9A790")),
            new ColorDrawable(Color.parseColor("#D18FD9")),
            new ColorDrawable(Color.parseColor("#FF6772")),
            new ColorDrawable(Color.parseColor("#DDFB5C"))
    };

    public HorizontalQuotesAdapter(Context context, ArrayList<FrameItem> quotes) {
        this.context = context;
        this.quotes = quotes;
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so each holder is only ever reused for the
        // position it was created for. onCreateViewHolder ignores the type.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindQuoteItem((HorizontalQuoteViewHolder) holder, position);
    }

    public void bindQuoteItem(final HorizontalQuoteViewHolder holder, final int position) {

        // SimpleTarget is not tied to the ImageView, so the bitmap is set by hand in
        // onResourceReady. Its no-argument constructor asks for the image at its original size.
        Glide.with(context)
                .asBitmap()
                .load(quotes.get(position).getImgFullUrl())
                .placeholder(randomPlaceholder())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        holder.image.setImageBitmap(resource);
                        // The loader is hidden only on success, so a failed load leaves it
                        // spinning.
                        holder.loader.setVisibility(View.INVISIBLE);
                    }
                });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewQuotesActivity.class);
                // The list goes through the putExtra Serializable overload, so every FrameItem in
                // it must be serializable when the intent is sent.
                intent.putExtra("arr", quotes);
                intent.putExtra("pos", position);
                context.startActivity(intent);
            }
        });
    }

    public class HorizontalQuoteViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        AVLoadingIndicatorView loader;


        public HorizontalQuoteViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivHorizontalFrame);
            loader = itemView.findViewById(R.id.aviChildLoader);

        }
    }
    public HorizontalQuoteViewHolder inflateItem(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.raw_quotes, parent, false);
        return new HorizontalQuoteViewHolder(view);
    }

    // Picks one of the background colours shown while an image loads.
    public ColorDrawable randomPlaceholder() {
        // nextInt(8) returns 0 to 7, so every index is in range. A new Random is made on each
        // call.
        int num = new Random().nextInt(placeholders.length);
        return placeholders[num];
    }
}
