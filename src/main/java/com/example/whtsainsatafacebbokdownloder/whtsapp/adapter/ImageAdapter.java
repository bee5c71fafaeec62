/*
 * Lists saved statuses as cropped thumbnails and lets the user open, share, save or delete each
 * one, or select several. Selection lives in a SparseBooleanArray keyed by adapter position and is
 * changed through setItemSelected and toggleSelection, while taps are routed to the fragment's
 * onListItemSelect. Each bind switches a row between action buttons and a checkbox depending on
 * whether the fragment's static action mode is open. Saving copies the source file through
 * FileCopier; deleting removes the copy in the Status Saver folder on external storage.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.facebook.MediaScanNotifier;
import com.example.whtsainsatafacebbokdownloder.whtsapp.activity.WhtsappVideoPlayerActivity;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.WhtsappImageFragment;
import com.example.whtsainsatafacebbokdownloder.whtsapp.holder.MediaViewHolder;
import com.example.whtsainsatafacebbokdownloder.whtsapp.model.SavedStatus;
import com.example.whtsainsatafacebbokdownloder.whtsapp.storage.FileCopier;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {
    /**
     * Starts at -1, meaning no position.
     */
    protected int selectedPosition = -1;
    private Context context;
    private ArrayList<SavedStatus> items;
    private WhtsappImageFragment fragment;
    /**
     * Holds only selected positions, each as true, so its size is the selected count.
     */
    private SparseBooleanArray selectedItems;

    public ImageAdapter(Context context, ArrayList<SavedStatus> items, WhtsappImageFragment fragment) {
        this.context = context;
        // The list is kept by reference, so replaceItems and the saved flags change the caller's
        // list too.
        this.items = items;
        this.selectedItems = new SparseBooleanArray();
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        ArrayList<SavedStatus> arrayList = this.items;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Deselecting removes the key instead of storing false, keeping getSelectedCount exact; every
     * change rebinds all rows so the checkmarks refresh.
     */
    public void setItemSelected(int position, boolean selected) {
        if (selected) {
            this.selectedItems.put(position, selected);
        } else {
            this.selectedItems.delete(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createHolder only returns MediaViewHolder instances.
        bindView((MediaViewHolder) viewHolder, position);
    }

    public void bindView(final MediaViewHolder holder, final int position) {
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.centerCrop();
        // Center-cropping fills the thumbnail view, trimming whatever overflows.
        com.bumptech.glide.Glide.with(this.context).load(this.items.get(position).getUrl()).apply(requestOptions).into(holder.thumbImage);
        if (this.items.get(position).isSaved()) {
            holder.downloadButton.setImageResource(R.drawable.insta_ic_delete);
            // The tag records which icon is showing; the download click handler reads it to choose
            // between delete and save.
            holder.downloadButton.setTag(R.drawable.insta_ic_delete);
        } else {
            holder.downloadButton.setImageResource(R.drawable.ic_download);
            holder.downloadButton.setTag(R.drawable.ic_download);
        }
        // mActionMode is static on the fragment, so every row shows the same layout while
        // selecting.
        if (WhtsappImageFragment.mActionMode != null) {
            holder.actionLayout.setVisibility(View.GONE);
            holder.selectionLayout.setVisibility(View.VISIBLE);
        } else {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.selectionLayout.setVisibility(View.GONE);
        }
        // get returns false for a position never stored.
        if (this.selectedItems.get(position)) {
            holder.checkImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.wa_all_select));
        } else {
            holder.checkImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_select_all));
        }
        // Listeners capture the bound position and use it until the row is rebound.
        holder.selectionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Selection taps are passed to the fragment with the bound position.
                ImageAdapter.this.fragment.onListItemSelect(position);
            }
        });
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // While selecting, a thumbnail tap selects instead of opening the viewer.
                if (WhtsappImageFragment.mActionMode != null) {
                    ImageAdapter.this.fragment.onListItemSelect(position);
                } else {
                    String privatePath = ImageAdapter.this.getItem(position).getUrl();
                    try {
                        // The viewer gets the whole list through a static field and the tapped
                        // item through the intent's "pos" url and "position" index.
                        WhtsappVideoPlayerActivity.videoList = ImageAdapter.this.items;
                        Intent intent = new Intent(ImageAdapter.this.context, WhtsappVideoPlayerActivity.class);
                        intent.putExtra("pos", privatePath);
                        intent.putExtra("position", position);
                        // Request code 1 lets the fragment recognise the viewer's result.
                        ImageAdapter.this.fragment.startActivityForResult(intent, 1);
                    } catch (Throwable error) {
                        try {
                            throw new NoClassDefFoundError(error.getMessage());
                        } catch (Throwable inner) {
                            throw new NoClassDefFoundError(inner.getMessage());
                        }
                    }
                }
            }
        });
        holder.thumbImage.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // An open action mode is kept, so onListItemSelect updates it or finishes it when
                // the selection empties.
                ImageAdapter.this.fragment.onListItemSelect(position);
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });
        holder.overlayImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps on the overlay do something only while selecting.
                if (WhtsappImageFragment.mActionMode != null) {
                    ImageAdapter.this.fragment.onListItemSelect(position);
                }
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(ImageAdapter.this.items.get(position).getUrl());
                // Checks the source file at the status url, not the saved copy.
                if (!file.exists()) {
                    Toast.makeText(ImageAdapter.this.context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A plain SEND intent with an image type; the text extra carries a store link
                // built from the package name.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/*");
                StringBuilder sb = new StringBuilder();
                sb.append(ImageAdapter.this.context.getResources().getString(R.string.app_name));
                sb.append(": ");
                sb.append(ImageAdapter.this.context.getString(R.string.get_free_));
                sb.append(ImageAdapter.this.context.getString(R.string.app_name));
                sb.append(" Music at here : https://play.google.com/store/apps/details?id=");
                sb.append(ImageAdapter.this.context.getPackageName());
                intent.putExtra("android.intent.extra.TEXT", sb.toString());
                // The authority is the package name, so the manifest's FileProvider must use that
                // authority; getUriForFile throws IllegalArgumentException for a file outside its
                // configured paths.
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ImageAdapter.this.context, ImageAdapter.this.context.getPackageName(), new File(ImageAdapter.this.items.get(position).getUrl())));
                ImageAdapter.this.context.startActivity(Intent.createChooser(intent, ImageAdapter.this.context.getString(R.string.share_img)));
            }
        });
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both sides are boxed Integers, so equals compares the drawable ids by value; the
                // tag, not the saved flag, picks the branch.
                if (holder.downloadButton.getTag().equals(R.drawable.insta_ic_delete)) {
                    // The file name is the text after the last slash, e.g. /Statuses/abc.jpg gives
                    // abc.jpg; with no slash, lastIndexOf gives -1 and the whole url is kept.
                    String fileName = ImageAdapter.this.items.get(position).getUrl().substring(ImageAdapter.this.items.get(position).getUrl().lastIndexOf("/") + 1);
                    // The saved copy is looked for in the Status Saver folder under the same name.
                    String savedPath = Environment.getExternalStorageDirectory().toString() + "/All Status Downloader/Status Saver" + File.separator + fileName;

                    final File file = new File(savedPath);
                    // If the saved copy is already gone, the saved flag is cleared and execution
                    // falls through to the not-available toast.
                    if (file.exists()) {
                        // Deletion needs confirmation; the dialog's callback runs later, after
                        // this click handler has returned.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ImageAdapter.this.context, R.style.AppAlertDialogWa);
                        builder.setTitle(R.string.deletetitle);
                        builder.setMessage(ImageAdapter.this.context.getResources().getString(R.string.deleteMessage_vdo));
                        builder.setPositiveButton(ImageAdapter.this.context.getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                try {
                                    // If the delete fails, nothing else changes.
                                    if (!file.delete()) return;
                                    // Runs only after a successful delete, passing the removed
                                    // file to MediaScanNotifier.
                                    new MediaScanNotifier(ImageAdapter.this.context, file);
                                    Toast.makeText(ImageAdapter.this.context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                                    ImageAdapter.this.items.get(position).setSaved(false);
                                    holder.downloadButton.setImageResource(R.drawable.ic_download);
                                    holder.downloadButton.setTag(R.drawable.ic_download);
                                    // Rebinding the row re-derives the icon and tag from the
                                    // cleared saved flag.
                                    ImageAdapter.this.notifyItemChanged(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // A null listener just dismisses the dialog.
                        builder.setNegativeButton(ImageAdapter.this.context.getString(R.string.cancel_btn), null);
                        builder.show();
                        return;
                    }
                    ImageAdapter.this.items.get(position).setSaved(false);
                    ImageAdapter.this.notifyItemChanged(position);
                } else if (new File(ImageAdapter.this.items.get(position).getUrl()).exists()) {
                    // Copies the source file with FileCopier; the saved flag and icon are updated
                    // right after, in this same handler.
                    FileCopier.copyAndScan(new File(ImageAdapter.this.items.get(position).getUrl()));
                    File saveFolder = new File(Environment.getExternalStorageDirectory().toString() + "/All Status Downloader/Status Saver");
                    Toast.makeText(ImageAdapter.this.context, R.string.downlod_success, Toast.LENGTH_SHORT).show();
                    ImageAdapter.this.items.get(position).setSaved(true);
                    holder.downloadButton.setImageResource(R.drawable.insta_ic_delete);
                    holder.downloadButton.setTag(R.drawable.insta_ic_delete);
                    ImageAdapter.this.notifyItemChanged(position);
                    return;
                }
                // Reached when the source to save is missing, or when the saved copy to delete was
                // already gone.
                Toast.makeText(ImageAdapter.this.context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void replaceItems(ArrayList<SavedStatus> newItems) {
        // Clearing comes first, so passing the adapter's own list empties it with nothing added
        // back.
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    public MediaViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.whtasapp_image_list_item, viewGroup, false));
    }

    public void toggleSelection(int position) {
        // Flips one position: an unselected position 3 becomes selected and getSelectedCount rises
        // by one, while a selected one is removed.
        setItemSelected(position, !this.selectedItems.get(position));
    }

    public SavedStatus getItem(int position) {
        return this.items.get(position);
    }

    public void clearSelection() {
        // A fresh array replaces the old one, so an array got earlier from getSelectedItems keeps
        // the old selections.
        this.selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Counts only stored keys, each of which is true.
        return this.selectedItems.size();
    }

    public SparseBooleanArray getSelectedItems() {
        // Returns the live array, not a copy, until clearSelection replaces it.
        return this.selectedItems;
    }
}
