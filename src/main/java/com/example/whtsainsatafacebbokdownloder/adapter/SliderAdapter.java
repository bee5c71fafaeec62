/*
 * Feeds an image slider from a list of SliderItem entries. Each slide shows the item's drawable
 * resource, and tapping it opens the app market's details page for the item's package.
 * onCreateViewHolder and onBindViewHolder hand off to the inflate and bind helpers.
 */
package com.example.whtsainsatafacebbokdownloder.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobiapps.statusdavetogallery.R;
import com.example.whtsainsatafacebbokdownloder.model.SliderItem;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

public class SliderAdapter extends SliderViewAdapter {

    private Context context;
    private List<SliderItem> items;

    public SliderAdapter(Context context, List<SliderItem> items) {
        this.context = context;
        this.items = items;
    }

    private void openMarket(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public SliderViewHolder inflateSliderView(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.home_slider_layout, viewGroup, false);
        return new SliderViewHolder(view);
    }

    public void bindSliderItem(SliderViewHolder holder, int position) {
        final SliderItem item = items.get(position);
        // getImageRes is used as a drawable resource id, so it must name a resource in the app.
        holder.image.setImageResource(item.getImageRes());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket(item.getAppPackage());
            }
        });

    }

    @Override
    public void onBindViewHolder(SliderViewAdapter.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always creates a SliderViewHolder.
        bindSliderItem((SliderViewHolder) holder ,position);
    }

    @Override
    public SliderViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return inflateSliderView(viewGroup);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Static, so it holds no reference to an adapter instance.
     */
    public static class SliderViewHolder extends SliderViewAdapter.ViewHolder {

        ImageView image;

        public SliderViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivSliderBanner);
        }
    }

}
