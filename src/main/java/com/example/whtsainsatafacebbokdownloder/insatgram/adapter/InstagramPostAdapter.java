/*
 * Shows saved media as a RecyclerView grid in which each cell is one element of mediaItems, linked
 * to its post in posts by comparing the post ID with the item's getMimeType value.
 * onBindViewHolder picks the file path, loads the preview with Glide, fills the user picture and
 * name from the matching post, and attaches a popup menu and a preview tap for that position. The
 * menu shares the file, copies the caption, reposts to Instagram or deletes the post. Deleting
 * removes the row from the posts table through InstagramDbHelper, deletes the post's files, and
 * removes its items from mediaItems. Both lists come from the constructor and are changed in place
 * by a delete. Every dialog, toast and intent uses the activity returned by
 * MyApplication.getCurrentActivity.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.whtsainsatafacebbokdownloder.activity.MyApplication;
import com.example.whtsainsatafacebbokdownloder.insatgram.activity.InstagramPreviewActivity;
import com.example.whtsainsatafacebbokdownloder.insatgram.activity.MainActivitySaverInstagram;
import com.example.whtsainsatafacebbokdownloder.insatgram.database.InstagramDbHelper;
import com.example.whtsainsatafacebbokdownloder.insatgram.model.MediaItem;
import com.example.whtsainsatafacebbokdownloder.insatgram.model.Post;
import com.example.whtsainsatafacebbokdownloder.insatgram.support.MediaFileScanner;
import com.google.gson.Gson;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;

public class InstagramPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only for lookup by post ID (picture, name, caption, delete, preview); the grid size
     * comes from mediaItems.
     */
    public ArrayList<Post> posts;
    public ArrayList<MediaItem> mediaItems;
    MainActivitySaverInstagram saverActivity = new MainActivitySaverInstagram();
    /**
     * Null until the first confirmed delete; each delete opens a fresh writable database here and
     * closes it right after its statement.
     */
    public SQLiteDatabase db;

    public InstagramPostAdapter(ArrayList<Post> posts, ArrayList<MediaItem> mediaItems) {
        this.posts = posts;
        this.mediaItems = mediaItems;
    }

    // Uses reflection so that the popup menu shows its item icons.
    public static void forceShowMenuIcons(PopupMenu popupMenu) {
        try {
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    // Class.forName on the object's own class name gives back that same class, so
                    // the method is looked up and invoked on the helper instance.
                    Class.forName(menuPopupHelper.getClass().getName()).getMethod("setForceShowIcon", new Class[]{Boolean.TYPE}).invoke(menuPopupHelper, new Object[]{true});
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A post with three media items yields three cells, since the count follows mediaItems and
        // not posts.
        return this.mediaItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the cell itself.
        return new PostViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_instagram_grid_post, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PostViewHolder) {
            final PostViewHolder holder = (PostViewHolder) viewHolder;
            // Items flagged isDownloaded keep their file path in getTitle and the others in
            // getLocalPath; every listener below captures this path and the position.
            final String filePath = this.mediaItems.get(position).isDownloaded() ? this.mediaItems.get(position).getTitle() : this.mediaItems.get(position).getLocalPath();
            // A missing file skips all of this and falls through to the failed layout at the end
            // of the method.
            if (new File(filePath).exists()) {
                // Turning off both the disk and the memory cache makes Glide read the file each
                // time, so content rewritten at the same path is not served from a cache.
                RequestBuilder request = Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity())).load(new File(filePath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                request.into(holder.previewImage);
                holder.failedLayout.setVisibility(View.GONE);
                // The loop does not stop at the first match, so if several posts share an ID, the
                // last one's picture and name remain.
                for (int i = 0; i < this.posts.size(); i++) {
                    if (this.posts.get(i).getPostId().equals(this.mediaItems.get(position).getMimeType())) {
                        // The 1000-pixel corner radius rounds the profile picture as far as its
                        // size allows.
                        Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity())).load(this.posts.get(i).getProfilePicUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(1000))).into(holder.profileImage);
                        holder.userName.setText(this.posts.get(i).getUsername());
                    }
                }
                // The same flag that chose the getTitle path marks the item as a video;
                // PreviewPagerAdapter plays such items in a VideoView.
                if (this.mediaItems.get(position).isDownloaded()) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                }
                // The listener is set again on each bind so that a recycled holder acts on this
                // position and filePath.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(MyApplication.getCurrentActivity(), holder.moreButton);
                        popup.getMenuInflater().inflate(R.menu.instagram_popup_menu, popup.getMenu());
                        InstagramPostAdapter.forceShowMenuIcons(popup);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            @SuppressLint("WrongConstant")
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // The checks are inverted: share is handled in the outermost else,
                                // copy caption after the repost block, repost in the inner else,
                                // and delete innermost. Any other id returns false.
                                int itemId = menuItem.getItemId();
                                if (itemId != R.id.menu_share) {
                                    if (itemId != R.id.menu_copy_caption) {
                                        if (itemId != R.id.menu_repost) {
                                            if (itemId == R.id.menu_delete) {
                                                // One confirmation dialog is built for each post
                                                // whose ID matches the tapped item; postIndex fixes
                                                // which post the Yes button acts on.
                                                for (int i = 0; i < InstagramPostAdapter.this.posts.size(); i++) {
                                                    if (InstagramPostAdapter.this.posts.get(i).getPostId().equals(InstagramPostAdapter.this.mediaItems.get(position).getMimeType())) {
                                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MyApplication.getCurrentActivity(), R.style.AppAlertDialog);
                                                        builder.setTitle(R.string.delete_post_title);
                                                        builder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.delete_post));
                                                        final int postIndex = i;
                                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                                InstagramPostAdapter.this.db = new InstagramDbHelper(MyApplication.getContext()).getWritableDatabase();
                                                                // The ID is bound as a parameter, so the statement
                                                                // deletes exactly the rows whose id equals the post
                                                                // ID.
                                                                InstagramPostAdapter.this.db.execSQL("DELETE FROM posts WHERE id = ?", new Object[]{InstagramPostAdapter.this.posts.get(postIndex).getPostId()});
                                                                InstagramPostAdapter.this.db.close();
                                                                // The tapped cell is removed first; the removeAll
                                                                // below then takes out every remaining item of the
                                                                // same post.
                                                                InstagramPostAdapter.this.mediaItems.remove(position);
                                                                InstagramPostAdapter.this.notifyDataSetChanged();
                                                                for (int i2 = 0; i2 < InstagramPostAdapter.this.posts.get(postIndex).getMediaItems().size(); i2++) {
                                                                    // Both the local path and the title path are tried,
                                                                    // since either may name the file (see how filePath
                                                                    // is chosen); null and empty paths are skipped so no
                                                                    // File is built from them.
                                                                    if (InstagramPostAdapter.this.posts.get(postIndex).getMediaItems().get(i2).getLocalPath() != null && !InstagramPostAdapter.this.posts.get(postIndex).getMediaItems().get(i2).getLocalPath().equals("")) {
                                                                        new File(InstagramPostAdapter.this.posts.get(postIndex).getMediaItems().get(i2).getLocalPath()).delete();
                                                                        new MediaFileScanner(MyApplication.getCurrentActivity(), new File(InstagramPostAdapter.this.posts.get(postIndex).getMediaItems().get(i2).getLocalPath()));
                                                                    }
                                                                    if (InstagramPostAdapter.this.posts.get(postIndex).getMediaItems().get(i2).getTitle() != null && !InstagramPostAdapter.this.posts.get(postIndex).getMediaItems().get(i2).getTitle().equals("")) {
                                                                        new File(InstagramPostAdapter.this.posts.get(postIndex).getMediaItems().get(i2).getTitle()).delete();
                                                                        new MediaFileScanner(MyApplication.getCurrentActivity(), new File(InstagramPostAdapter.this.posts.get(postIndex).getMediaItems().get(i2).getTitle()));
                                                                    }
                                                                }
                                                                // The toast shows after the loop whether or not any
                                                                // delete call succeeded.
                                                                Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                                                                // removeAll matches by MediaItem.equals, so only
                                                                // items equal to entries in the post's own list
                                                                // leave the grid.
                                                                InstagramPostAdapter.this.mediaItems.removeAll(InstagramPostAdapter.this.posts.get(postIndex).getMediaItems());
                                                                InstagramPostAdapter.this.notifyDataSetChanged();
                                                            }
                                                        };
                                                        builder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), positiveListener);
                                                        builder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
                                                        builder.show();
                                                    }
                                                }
                                            }
                                        } else {

                                            File file = new File(filePath);
                                            if (file.exists()) {

                                                FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getPackageName() + ".provider", file);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    Uri uri = FileProvider.getUriForFile(MyApplication.getCurrentActivity(), new StringBuffer().append(MyApplication.getCurrentActivity().getPackageName()).toString(), file);
                                                    try {

                                                        Intent intent = new Intent("android.intent.action.SEND");
                                                        intent.setType("image/*");
                                                        intent.setPackage("com.instagram.android");
                                                        intent.putExtra("android.intent.extra.STREAM", uri);
                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        MyApplication.getCurrentActivity().startActivity(intent);
                                                        // Only this branch reports the click as handled; the
                                                        // pre-N branch and a missing file reach the return
                                                        // false below.
                                                        return true;
                                                    } catch (ActivityNotFoundException e) {
                                                        Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                                                        return true;
                                                    }
                                                } else {
                                                    Uri fromFile = Uri.parse(new StringBuffer().append("file://").append(file.getAbsolutePath().toString()).toString());
                                                    try {

                                                        Intent share1 = new Intent("android.intent.action.SEND");
                                                        share1.setType("image/*");
                                                        share1.setPackage("com.instagram.android");
                                                        share1.putExtra("android.intent.extra.STREAM", fromFile);
                                                        MyApplication.getCurrentActivity().startActivity(share1);
                                                    } catch (ActivityNotFoundException e) {
                                                        Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }
                                        return false;
                                    }
                                    // The caption of each matching post is copied; with duplicate
                                    // IDs the last one stays on the clipboard and a toast shows
                                    // per match.
                                    for (int i2 = 0; i2 < InstagramPostAdapter.this.posts.size(); i2++) {
                                        if (InstagramPostAdapter.this.posts.get(i2).getPostId().equals(InstagramPostAdapter.this.mediaItems.get(position).getMimeType())) {
                                            // "clipboard" is the value of
                                            // Context.CLIPBOARD_SERVICE; requireNonNull throws if
                                            // the service is unavailable.
                                            Objects.requireNonNull((ClipboardManager) MyApplication.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("", InstagramPostAdapter.this.posts.get(i2).getCaption()));
                                            Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.caption_copied), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    // Share builds a content URI under the "<package>.provider"
                                    // authority and lets the chooser-free ShareCompat intent carry
                                    // it, with the MIME type read from the content resolver and a
                                    // read grant for the receiver.
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        Uri shareUri = FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getPackageName() + ".provider", file);
                                        MyApplication.getCurrentActivity().startActivity(androidx.core.app.ShareCompat.IntentBuilder.from(Objects.requireNonNull(MyApplication.getCurrentActivity())).setStream(shareUri).getIntent().setAction("android.intent.action.SEND").setDataAndType(shareUri, MyApplication.getCurrentActivity().getContentResolver().getType(shareUri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                        return true;
                                    } else {
                                        // The file can vanish between binding and the menu tap, so
                                        // its existence is checked again here.
                                        Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                return false;
                            }
                        });
                        popup.show();
                    }
                });
                holder.previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the preview once per matching post. It passes the file path, the
                        // index of the post in posts ("pos"), the tapped item's index in its post ("imgpos"), and
                        // the whole posts list serialized to JSON ("array").
                        for (int i = 0; i < InstagramPostAdapter.this.posts.size(); i++) {
                            if (InstagramPostAdapter.this.posts.get(i).getPostId().equals(InstagramPostAdapter.this.mediaItems.get(position).getMimeType())) {
                                Intent intent = new Intent(MyApplication.getCurrentActivity(), InstagramPreviewActivity.class);
                                Gson gson = new Gson();
                                // The whole posts list is serialized on every tap, so the preview
                                // can rebuild all posts from the "array" extra.
                                String postsJson = gson.toJson(posts);
                                android.util.Log.e("Apos", ">>>" + i);
                                intent.putExtra("s_path", filePath);
                                intent.putExtra("pos", i);
                                // indexOf relies on MediaItem.equals and yields -1 when the tapped
                                // item is not in that post's list.
                                intent.putExtra("imgpos", posts.get(i).getMediaItems().indexOf(mediaItems.get(position)));
                                intent.putExtra("array", postsJson);
                                MyApplication.getCurrentActivity().startActivity(intent);

                            }
                        }
                    }
                });
                // Returning here keeps the failed-layout reset below for the case of a missing
                // file only.
                return;
            }
            holder.failedLayout.setVisibility(View.VISIBLE);
            // A recycled holder must not keep the listeners bound for another item's file.
            holder.moreButton.setOnClickListener(null);
            holder.previewImage.setOnClickListener(null);
        }
    }


    /**
     * Holds the views of one grid cell, looked up once when the cell layout is inflated.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        ImageView moreButton;
        ImageView previewImage;
        ImageView profileImage;
        LinearLayout failedLayout;
        TextView userName;
        ImageView videoIcon;
        CardView noDataCard;

        PostViewHolder(View view) {
            super(view);
            previewImage = (ImageView) view.findViewById(R.id.ivPreviewMedia);
            videoIcon = (ImageView) view.findViewById(R.id.ivVideo);
            failedLayout = (LinearLayout) view.findViewById(R.id.lltMediaFailed);
            profileImage = (ImageView) view.findViewById(R.id.ivUserProfile);
            userName = (TextView) view.findViewById(R.id.tvUserName);
            moreButton = (ImageView) view.findViewById(R.id.ivMore);
            noDataCard = (CardView) view.findViewById(R.id.card_no_data);
        }
    }
}
