/*
 * Shows downloaded videos in a RecyclerView, each row with a name, duration, size and thumbnail,
 * plus actions to open a preview, delete or share. createHolder inflates a row and hands it the
 * adapter's own video list, and bind reads every row value from that shared list by position.
 * getItemCount also switches VideoListFragment's static list and empty-state views each time it is
 * queried. Delete asks for confirmation, removes the file and its list entry, and triggers media
 * rescans. After one second it asks the fragment to refresh its list.
 */
package com.example.whtsainsatafacebbokdownloder.facebook.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.whtsainsatafacebbokdownloder.facebook.MediaScanNotifier;
import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookPreviewActivity;
import com.example.whtsainsatafacebbokdownloder.facebook.download.VideoInfo;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.VideoListFragment;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    /**
     * The same list object is given to every VideoHolder, so a removal made inside a holder
     * changes what getItemCount reports.
     */
    public ArrayList<VideoInfo> videos;
    Context context;

    public class VideoHolder extends RecyclerView.ViewHolder {

        TextView sizeText;
        View itemView;
        ImageView thumbnail;
        ImageView shareButton;
        ImageView deleteButton;
        ArrayList<VideoInfo> videos;
        TextView nameText;
        RelativeLayout background;
        TextView durationText;

        public VideoHolder(View itemView, ArrayList<VideoInfo> videos) {
            super(itemView);
            this.itemView = itemView;
            this.videos = videos;
            this.durationText = itemView.findViewById(R.id.tvVideoDuration);
            this.thumbnail = itemView.findViewById(R.id.thumb_video);
            this.nameText = itemView.findViewById(R.id.tvVideoName);
            this.background = itemView.findViewById(R.id.lv_bg);
            this.deleteButton = itemView.findViewById(R.id.ivDelete);
            this.shareButton = itemView.findViewById(R.id.ivShare);
            sizeText = itemView.findViewById(R.id.tvVideoSize);
        }

        @SuppressLint("ResourceAsColor")
        public void bind(final int position) {

            final String path = videos.get(position).getPath();
            nameText.setText(videos.get(position).getName());

            // Duration is stored as a string of milliseconds; for example "125000" shows "Duration
            // : 2:05". Integer.parseInt throws NumberFormatException for a non-numeric value, and
            // parseLong does the same for the size below.
            durationText.setText("Duration : " + formatDuration(Integer.parseInt(videos.get(position).getDuration())));

            // Glide decodes the thumbnail as a bitmap from the local file URI and center-crops it
            // into the image view.
            Glide.with(context).asBitmap().load(Uri.fromFile(new File(videos.get(position).getPath())))
                    .centerCrop().into(thumbnail);

            Log.e("SSSS", ">?>>>" + videos.get(position).getNote());


            sizeText.setText("Size : " + formatSize(Long.parseLong(videos.get(position).getSize())));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview activity receives the file path under the extra "pos" and the
                    // list index under "position".
                    Intent intent = new Intent(context, FacebookPreviewActivity.class);
                    intent.putExtra("pos", path);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });


            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The progress dialog is created up front but is shown only after the user
                    // confirms.
                    final ProgressDialog dialog = new ProgressDialog(context);
                    dialog.setMessage("Please wait...");

                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialog);
                    builder.setMessage("Are you sure delete Video ?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, int i) {
                            dialog.show();
                            // The file is deleted first and its path then rescanned, so the media
                            // store drops its entry. A file that stays keeps its row.
                            File file = new File(videos.get(position).getPath());
                            // Failure is reported only when delete returns false and the file
                            // still exists. A file that is already gone counts as deleted and goes
                            // on to the removal steps.
                            if (!file.delete() && file.exists()) {
                                dialog.dismiss();
                                Toast.makeText(context, "Video can't be deleted", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Constructing the notifier starts the scan by itself, so the instance
                            // does not need to be kept.
                            new MediaScanNotifier(context, file);
                            // The entry is removed only after the file check, so the list loses
                            // only entries whose file is gone.
                            videos.remove(position);
                            notifyDataSetChanged();
                            // Requests a second scan of the same path through the media scanner
                            // broadcast, using the file URI.
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                            // The Handler posts to the looper of the thread that ran the click.
                            // After 1000 ms it cancels the confirmation dialog, shows the toast,
                            // reloads the fragment's list and dismisses the progress dialog.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialogInterface.cancel();
                                    Toast.makeText(context, context.getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                                    VideoListFragment.refreshList();
                                    dialog.dismiss();
                                }
                            }, 1000);

                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getUriForFile uses the package name as the authority, so it works only with
                    // a FileProvider declared under that authority. The resulting content URI lets
                    // the receiving app read the file.
                    Uri videoUri = FileProvider.getUriForFile(context, context.getPackageName(), new File(videos.get(position).getPath()));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    context.startActivity(Intent.createChooser(shareIntent, "Share Video File"));
                }
            });

        }
    }


    public VideoListAdapter(Context context, ArrayList<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * Chooses the largest binary unit the size reaches and divides by it with integer division,
     * dropping any fraction. For example, 1536 gives "1 KB" and 5,000,000 gives "4 MB". A negative
     * size matches no range and is printed unchanged with " Bytes".
     */
    private String formatSize(long size) {
        String suffix = null;

        if (size >= 0 && size < 1024) {
            suffix = " B";
        } else if (size >= 1024 && size < (1024 * 1024)) {
            size = size / 1024;
            suffix = " KB";
        } else if (size >= (1024 * 1024) && size < (1024 * 1024 * 1024)) {
            size = size / (1024 * 1024);
            suffix = " MB";
        } else if (size >= (1024 * 1024 * 1024) && size < (1024L * 1024 * 1024 * 1024)) {
            size = size / (1024 * 1024 * 1024);
            suffix = " GB";
        } else if (size >= (1024L * 1024 * 1024 * 1024)) {
            size = size / (1024L * 1024 * 1024 * 1024);
            suffix = " TB";
        } else {
            suffix = " Bytes";
        }

        return size + "" + suffix;
    }

    // Formats milliseconds as M:SS, or H:MM:SS from one hour on
    public String formatDuration(int millis) {
        // Integer division drops the milliseconds. For example, 3,725,000 ms gives 3725 s and 62
        // minutes, so the output is hours 1, minutes 2, seconds 5, printed as "1:02:05". Below an
        // hour, minutes are not padded: 65,000 ms gives "1:05".
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        StringBuilder stringBuilder;
        // Declared as Object so it can hold either the plain number or the zero-padded string;
        // StringBuilder.append(Object) prints both as text.
        Object secondsText;
        if (minutes >= 60) {
            int hours = minutes / 60;
            int remainingMinutes = minutes % 60;
            stringBuilder = new StringBuilder();
            stringBuilder.append(hours);
            stringBuilder.append(":");
            stringBuilder.append(remainingMinutes < 10 ? "0" + remainingMinutes : Integer.valueOf(remainingMinutes));
            stringBuilder.append(":");
            if (seconds >= 10) {
                secondsText = seconds;
            } else {
                secondsText = "0" + seconds;
            }
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(minutes);
            stringBuilder.append(":");
            if (seconds >= 10) {
                secondsText = seconds;
            } else {
                secondsText = "0" + seconds;
            }
        }
        return stringBuilder.append(secondsText).toString();
    }

    @Override
    public int getItemCount() {
        // VideoListFragment's static videoList and noMediaLayout must be set before the
        // RecyclerView first asks for the count, since they are dereferenced here on every call.
        if (this.videos.size() > 0) {
            VideoListFragment.videoList.setVisibility(View.VISIBLE);
            VideoListFragment.noMediaLayout.setVisibility(View.GONE);
        } else {
            VideoListFragment.videoList.setVisibility(View.GONE);
            VideoListFragment.noMediaLayout.setVisibility(View.VISIBLE);
        }
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((VideoHolder) viewHolder, position);
    }

    public void bindHolder(VideoHolder videoHolder, int position) {
        videoHolder.bind(position);
    }

    public VideoHolder createHolder(ViewGroup viewGroup, int viewType) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated against the parent for layout parameters but not attached, because
        // RecyclerView attaches rows itself.
        View view = inflater.inflate(R.layout.facebook_row_video_data_list, viewGroup, false);
        return new VideoHolder(view, videos);
    }
}
