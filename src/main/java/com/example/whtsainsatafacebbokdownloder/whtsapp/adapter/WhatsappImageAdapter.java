/*
 * Backs a RecyclerView of status items, loading each thumbnail from the item's url and giving each
 * row a share button plus one button that either saves a copy or deletes the saved copy. That
 * button's icon resource id is also stored as its tag, and its click handler branches on the tag.
 * With the delete icon it offers to remove the copy from the Status Saver folder; with the
 * download icon it copies the source through FileCopier. Selection positions live in a
 * SparseBooleanArray. On every bind, the fragment's static mActionMode picks between action
 * buttons and selection overlay, and taps go to onListItemSelect in action mode.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.example.whtsainsatafacebbokdownloder.facebook.MediaScanNotifier;
import com.example.whtsainsatafacebbokdownloder.whtsapp.activity.WhtsappVideoPlayerActivity;
import com.example.whtsainsatafacebbokdownloder.whtsapp.holder.MediaViewHolder;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappVideo;
import com.example.whtsainsatafacebbokdownloder.whtsapp.model.SavedStatus;
import com.example.whtsainsatafacebbokdownloder.whtsapp.storage.FileCopier;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;

public class WhatsappImageAdapter extends RecyclerView.Adapter {

    protected int selectedPosition = -1;
    /**
     * Receives selection taps and starts the player for result.
     */
    FragmentWhtsappVideo fragment;
    private Context context;
    private SparseBooleanArray selectedItems;
    /**
     * Shared by reference with the caller and, once a row is opened, with the player's static
     * videoList.
     */
    private ArrayList<SavedStatus> items;

    public WhatsappImageAdapter(Context context, ArrayList<SavedStatus> items, FragmentWhtsappVideo fragment) {
        this.context = context;
        this.items = items;
        this.selectedItems = new SparseBooleanArray();
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Only true values are stored, so size() is the selection count. Every row is rebound
     * afterwards to redraw the check icons.
     */
    public void selectItem(int position, boolean value) {
        if (value) {
            selectedItems.put(position, value);
        } else {
            selectedItems.delete(position);
        }
        notifyDataSetChanged();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a MediaViewHolder.
        bindItem((MediaViewHolder) holder, position);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void bindItem(MediaViewHolder holder, int pos) {
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        com.bumptech.glide.Glide.with(this.context).load(this.items.get(pos).getUrl()).apply(options).into(holder.thumbImage);
        final int position = pos;

        // The icon id is also stored as the tag, because an ImageView cannot report its current
        // resource id; the download listener reads it back. Saved items get the delete icon and
        // all others the download icon.
        ImageView checkDeleteBtn = holder.downloadButton;
        int imgDrawable;
        if (items.get(pos).isSaved()) {
            imgDrawable = R.drawable.insta_ic_delete;
            checkDeleteBtn.setImageResource(R.drawable.insta_ic_delete);
        } else {
            imgDrawable = R.drawable.ic_download;
            checkDeleteBtn.setImageResource(R.drawable.ic_download);
        }
        checkDeleteBtn.setTag(imgDrawable);
        // The static action-mode field is read on each bind. The full rebinds in selectItem and
        // clearSelection spread a mode change to every visible row.
        if (FragmentWhtsappVideo.mActionMode != null) {
            holder.actionLayout.setVisibility(View.GONE);
            holder.selectionLayout.setVisibility(View.VISIBLE);

        } else {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.selectionLayout.setVisibility(View.GONE);

        }
        // get returns false for an absent key, so unselected positions need no entry.
        if (selectedItems.get(position)) {
            holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wa_all_select));
        } else {
            holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_select_all));
        }
        holder.selectionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                fragment.onListItemSelect(position);
            }
        });

        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (FragmentWhtsappVideo.mActionMode != null) {
                    fragment.onListItemSelect(position);
                    Log.e("TAGCLICK", "ivThumb ivThumb if");
                } else {
                    Log.e("TAGCLICK", "ivThumb ivThumb");
                    String filePath = getItem(position).getUrl();
                    try {
                        // The list travels through the player's static field. The intent carries
                        // the url under "pos" and the index under "position", and the result
                        // returns to the fragment with request code 101.
                        WhtsappVideoPlayerActivity.videoList = items;
                        Intent intent = new Intent(context, WhtsappVideoPlayerActivity.class);
                        intent.putExtra("pos", filePath);
                        intent.putExtra("position", position);
                        fragment.startActivityForResult(intent, 101);

                    } catch (Throwable th) {
                        // The inner try only rethrows. Both paths end in a NoClassDefFoundError
                        // carrying the launch failure's message.
                        try {
                            throw new NoClassDefFoundError(th.getMessage());
                        } catch (Throwable th2) {
                            throw new NoClassDefFoundError(th2.getMessage());
                        }
                    }
                }
            }
        });
        // Returning true consumes the long press, so no click follows on release. An open action
        // mode is kept and updated.
        holder.thumbImage.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                Log.e("TAGCLICK", "ivThumb setOnLongClickListener");
                fragment.onListItemSelect(position);
                return true;
            }
        });
        // Every tap is logged, but an item is selected only in action mode.
        holder.overlayImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String message = "ivThumb ivOverlay";
                if (FragmentWhtsappVideo.mActionMode != null) {
                    fragment.onListItemSelect(position);
                    message = "ivThumb ivOverlay if";
                }
                Log.e("TAGCLICK", message);
            }
        });


        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A source removed since loading gets a toast, and nothing is shared.
                if (!new File(items.get(position).getUrl()).exists()) {
                    Toast.makeText(context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("video/*");
                intent.putExtra("android.intent.extra.TEXT", context.getResources().getString(R.string.app_name) + ": " + context.getString(R.string.get_free_) + context.getString(R.string.app_name) + " Music at here : https://play.google.com/store/apps/details?id=" + context.getPackageName());
                // The FileProvider authority equals the package name, so the manifest's provider
                // must use that authority and cover this path.
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(context, context.getPackageName(), new File(items.get(position).getUrl())));
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_img)));
            }

        });


        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getTag returns the Integer boxed in bindItem, and equals compares it by value
                // with the autoboxed id. For example, a row bound while isSaved() was true carries
                // insta_ic_delete and takes this branch.
                if (holder.downloadButton.getTag().equals(R.drawable.insta_ic_delete)) {


                    // Keeps the text after the last '/'. For example, "/a/b/c.jpg" gives "c.jpg",
                    // and a path with no slash is kept whole.
                    String name = items.get(position)
                            .getPath().substring(items.get(position)
                            .getPath().lastIndexOf("/") + 1);

                    // The saved copy is looked up by name in the fixed Status Saver folder under
                    // external storage.
                    final String savedPath = Environment.getExternalStorageDirectory().toString() +
                            "/All Status Downloader/Status Saver" +
                            File.separator + name;
                    final File file = new File(savedPath);

                    // If the saved copy is absent, the item is shown as unsaved again and control
                    // reaches the "no video" toast at the end.
                    if (file.exists()) {
                        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppAlertDialogWa);

                        builder.setTitle(R.string.deletetitle);
                        builder.setMessage(context.getResources().getString(R.string.deleteMessage_vdo));
                        builder.setPositiveButton(context.getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Deletes the file form storage; if that fails, nothing else changes
                                    if (!file.delete()) return;
                                    new MediaScanNotifier(context, file); // Notifyies changes
                                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show(); // Deletion confirmation message

                                    // Udapting Icon and value of object

                                    items.get(position).setSaved(false); // It will change value of object
                                    // Icon and tag change together, so the next tap takes the
                                    // download branch even before the row is rebound.
                                    holder.downloadButton.setImageResource(R.drawable.ic_download);
                                    holder.downloadButton.setTag(R.drawable.ic_download);
                                    notifyItemChanged(position);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.cancel_btn), null);
                        builder.show();
                        return;
                    }
                    items.get(position).setSaved(false);
                    notifyItemChanged(position);
                } else if (new File(items.get(position).getUrl()).exists()) {
                    // Copying is handed to FileCopier with only the source file, and no result
                    // from it is checked before the success toast.
                    FileCopier.copyAndScan(new File(items.get(position).getUrl()));

                    String path = Environment.getExternalStorageDirectory().toString() + "/All Status Downloader/Status Saver";
                    File fileSaved = new File(path);

                    Toast.makeText(context, R.string.download_success, Toast.LENGTH_SHORT).show();
                    // notifyItemChanged rebinds this row, and bindItem then sets the delete icon
                    // and tag from isSaved, replacing the icon set just below.
                    items.get(position).setSaved(true);
                    holder.downloadButton.setImageResource(R.drawable.ic_download);
                    holder.downloadButton.setTag(R.drawable.ic_download);
                    notifyItemChanged(position);
                    // Returning here skips the no-video toast.
                    return;
                }
                // Reached when the source file is missing, or when a saved item's copy in the
                // folder was already gone.
                Toast.makeText(context, R.string.no_video_available, Toast.LENGTH_SHORT).show();

            }

        });

    }

    /**
     * Contents are replaced in place, so the list shared with the caller and the player stays the
     * same object. Passing the adapter's own list would clear it first and leave it empty.
     */
    public void updateItems(ArrayList<SavedStatus> sts) {
        this.items.clear();
        this.items.addAll(sts);
        notifyDataSetChanged();
    }

    public MediaViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false: the RecyclerView attaches the view, and the parent's layout
        // params still apply.
        return new MediaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.whtasapp_image_list_item, viewGroup, false));
    }

    /**
     * Flips one position between selected (stored) and unselected (removed).
     */
    public void toggleSelection(int position) {
        selectItem(position, !selectedItems.get(position));
    }

    /**
     * There is no bounds check; an index outside the list throws IndexOutOfBoundsException.
     */
    public SavedStatus getItem(int position) {
        return items.get(position);
    }

    public void clearSelection() {
        // A fresh array replaces the old one, so a reference obtained earlier from
        // getSelectedItems keeps the old selection.
        this.selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return this.selectedItems.size();
    }

    public SparseBooleanArray getSelectedItems() {
        // Returns the live array, not a copy. Changes made through it skip the rebind that
        // selectItem performs.
        return this.selectedItems;
    }
}
