/*
 * Shows a list of help items, each row with an icon loaded through Glide plus two text views.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindView, and each holder
 * looks up its three views once, when its row is inflated.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.activity.MyApplication;
import com.example.whtsainsatafacebbokdownloder.insatgram.model.HelpItem;
import com.mobiapps.statusdavetogallery.R;

import java.util.ArrayList;

public class HelpAdapter extends RecyclerView.Adapter {
    private ArrayList<HelpItem> items;

    public HelpAdapter(ArrayList<HelpItem> items) {
        this.items = items;
    }

    class HelpViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView details;
        TextView title;

        HelpViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.ivHelp);
            this.title = (TextView) view.findViewById(R.id.tvHelp);
            this.details = (TextView) view.findViewById(R.id.txthelpdetails);
        }
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must not be null.
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because createHolder only returns HelpViewHolder instances.
        bindView((HelpViewHolder) holder, i);
    }

    public void bindView(HelpViewHolder holder, int i) {
        HelpItem helpItem = this.items.get(i);
        // Glide is bound to the application context, so the load isn't tied to any activity's
        // lifecycle.
        com.bumptech.glide.Glide.with(MyApplication.getContext()).load(helpItem.getIconResId()).into(holder.icon);
        holder.title.setText(helpItem.getText());
        holder.details.setText(helpItem.getText());
    }

    public HelpViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies the row's layout params while leaving
        // attachment to RecyclerView.
        return new HelpViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_instagram_help, viewGroup, false));
    }
}
