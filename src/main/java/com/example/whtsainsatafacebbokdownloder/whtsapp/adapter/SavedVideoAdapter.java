/*
 * Backs a RecyclerView of saved statuses. Each row loads its thumbnail from the item's path with
 * Glide, shows a play badge for videos, and wires share, delete and open actions. Selection is
 * kept here in a SparseBooleanArray keyed by adapter position. On every bind, the fragment's
 * static mActionMode decides whether a row shows its action buttons or its selection overlay. In
 * action mode, taps go to the fragment's onListItemSelect instead. Opening a row passes the whole
 * list to the player activity through its static videoList field and starts it for result with
 * request code 101.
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

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.example.whtsainsatafacebbokdownloder.facebook.MediaScanNotifier;
import com.example.whtsainsatafacebbokdownloder.whtsapp.activity.WhtsappVideoPlayerActivity;
import com.example.whtsainsatafacebbokdownloder.whtsapp.holder.SavedMediaViewHolder;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappSaved;
import com.example.whtsainsatafacebbokdownloder.whtsapp.model.SavedStatus;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;

public class SavedVideoAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Holds only positions that are selected, because selectItem deletes an entry rather than
     * storing false. That makes size() equal to the number of selected rows.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Kept by reference and never copied. Removals here and updateItems therefore also change the
     * caller's list, and the same object is handed to the player.
     */
    private ArrayList<SavedStatus> items;
    protected int selectedPosition = -1;
    private FragmentWhtsappSaved fragment;

    public SavedVideoAdapter(Context context, ArrayList<SavedStatus> items,FragmentWhtsappSaved fragment) {
        this.context = context;
        this.items = items;
        this.selectedItems = new SparseBooleanArray();
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of throwing.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // viewType is passed along, but createHolder inflates the same layout for every type.
        return createHolder(viewGroup, i);

    }

    /**
     * After the change every row is rebound, so each check icon is redrawn from the array.
     */
    public void selectItem(int position, boolean value) {
        if (value) {
            selectedItems.put(position, value);
        } else {
            selectedItems.delete(position);
        }
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a SavedMediaViewHolder.
        bindItem((SavedMediaViewHolder) holder, position);
    }

    /**
     * Every view a recycled holder might carry over is set in both branches: thumbnail, play
     * badge, layout visibility and check icon. Listeners capture pos, the position at bind time,
     * and are replaced on each bind.
     */
    public void bindItem(final SavedMediaViewHolder holder, int position) {

        RequestOptions options = new RequestOptions();
        // Center-crop fills the thumbnail view and trims the overflow instead of letterboxing.
        options.centerCrop();


        com.bumptech.glide.Glide.with(this.context).load(this.items.get(position).getPath()).apply(options).into(holder.thumbImage);
        final int pos = position;

        if (this.items.get(position).isVideo()) {
            holder.playImage.setVisibility(View.VISIBLE);
        } else {
            holder.playImage.setVisibility(View.GONE);
        }
        // The static action-mode field is read on each bind. selectItem and clearSelection rebind
        // all rows, so switching between action buttons and the selection overlay reaches every
        // visible row.
        if (FragmentWhtsappSaved.mActionMode != null) {
            holder.actionLayout.setVisibility(View.GONE);
            holder.selectionLayout.setVisibility(View.VISIBLE);

        } else
            {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.selectionLayout.setVisibility(View.GONE);

        }
        // SparseBooleanArray.get returns false for an absent key, so unselected positions need no
        // entry.
        if (selectedItems.get(position)) {
            holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wa_all_select));
        } else {
            holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_select_all));
        }
        holder.selectionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                fragment.onListItemSelect(pos);
            }
        });




        // Behaves like a thumbnail tap: in action mode it selects, otherwise it opens the player.
        holder.playImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (FragmentWhtsappSaved.mActionMode != null) {
                    fragment.onListItemSelect(pos);
                }
                else {
                    String filePath = getItem(pos).getPath();
                    try {
                        // The player gets the list through a static field rather than the intent.
                        // The intent then carries the path under "pos" and the index under
                        // "position", and the result returns to the fragment with request code
                        // 101.
                        WhtsappVideoPlayerActivity.videoList = items;
                        Intent intent = new Intent(context, WhtsappVideoPlayerActivity.class);
                        intent.putExtra("pos", filePath);
                        intent.putExtra("position", pos);
                        fragment.startActivityForResult(intent, 101);

                    } catch (Throwable th) {
                        // Any launch failure is rethrown as an Error carrying only the message, so
                        // catch (Exception) handlers higher up do not catch it.
                        throw new NoClassDefFoundError(th.getMessage());
                    }
                }
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // A file removed after the list was loaded is reported with a toast, and nothing
                // is shared.
                if (!new File(items.get(pos).getPath()).exists()) {
                    Toast.makeText(context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent("android.intent.action.SEND");
                // Saved videos carry the downloaded flag; anything else is shared as an image.
                intent.setType(items.get(pos).isVideo() ? "video/*" : "image/*");
                // The text is the app name plus a store link built from this package name.
                intent.putExtra("android.intent.extra.TEXT", context.getResources().getString(R.string.app_name) + ": " + context.getString(R.string.get_free_) + context.getString(R.string.app_name) + " Music at here : https://play.google.com/store/apps/details?id=" + context.getPackageName());
                // The FileProvider authority is the package name itself, so the manifest's
                // provider must declare that authority and a path that covers this file.
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(context, context.getPackageName(), new File(items.get(pos).getPath())));
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_img)));


            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Keeps the text after the last '/'. For example, "/x/Statuses/a.mp4" gives
                // "a.mp4". With no slash, lastIndexOf returns -1 and the whole path is kept.
                String name = items.get(pos)
                        .getPath().substring(items.get(pos)
                        .getPath().lastIndexOf("/") + 1);

                // The copy to delete is looked up by file name in the fixed Status Saver folder
                // under external storage, not at the item's own path.
                final String savedPath = Environment.getExternalStorageDirectory().toString() +
                        "/All Status Downloader/Status Saver" +
                        File.separator + name;
                final File file = new File(savedPath);

                // If no file of that name is in the folder, the tap does nothing.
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

                                // pos is the bind-time index. Once this item is removed, every
                                // later item moves down one place and all rows are rebound.
                                items.get(pos).setSaved(false); // It will change value of object
                                items.remove(pos);
                                notifyItemChanged(pos);
                                notifyDataSetChanged();
                                fragment.refresh();

                            } catch (Exception e) {
                                // Exceptions are only logged. A failure after the delete leaves
                                // the file gone but the list unchanged.
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.cancel_btn), null);
                    builder.show();
                }
            }
        });


        holder.thumbImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (FragmentWhtsappSaved.mActionMode != null) {
                    fragment.onListItemSelect(pos);
                }
                else {
                    String filePath = getItem(pos).getPath();
                    try {
                        WhtsappVideoPlayerActivity.videoList = items;
                        Intent intent = new Intent(context, WhtsappVideoPlayerActivity.class);
                        intent.putExtra("pos", filePath);
                        intent.putExtra("position", pos);
                        fragment.startActivityForResult(intent, 101);

                    } catch (Throwable th) {
                        throw new NoClassDefFoundError(th.getMessage());
                    }
                }
            }
        });
        holder.thumbImage.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no click follows
                // on release. An open action mode is kept and updated.
                fragment.onListItemSelect(pos);
                return true;
            }
        });
        // Outside action mode a tap on the overlay does nothing.
        holder.overlayImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (FragmentWhtsappSaved.mActionMode != null) {
                    fragment.onListItemSelect(pos);
                }
            }
        });

    }

    /**
     * Replaces the contents in place rather than the reference, so the list shared with the caller
     * and the player stays the same object. Passing the adapter's own list would clear it before
     * the copy and leave it empty.
     */
    public void updateItems(ArrayList<SavedStatus> sts) {
        items.clear();
        items.addAll(sts);
        notifyDataSetChanged();
    }

    public SavedMediaViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the view itself while the parent's
        // layout params still apply.
        return new SavedMediaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.whtsapp_video_list_item, viewGroup, false));
    }

    /**
     * Flips one position: an absent position becomes selected, and a present one is removed.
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
        // A new array is created rather than the old one cleared. Any reference returned earlier
        // by getSelectedItems keeps the old selection.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public SparseBooleanArray getSelectedItems() {
        // Returns the live array, not a copy. Changes made through it skip the rebind that
        // selectItem performs.
        return selectedItems;
    }
}
