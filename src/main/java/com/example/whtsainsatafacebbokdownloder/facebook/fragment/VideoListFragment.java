/*
 * Lists, in a RecyclerView, the videos MediaStore reports under a fixed folder on external
 * storage, in the reverse of the order the query returns. When there are none it shows a no-media
 * layout instead. The views, adapter, context and folder are static so refreshList can be called
 * from other classes, such as VideoDownloader after a download. onCreateView must run first: it
 * stores the context, binds the views and calls initialize, which creates the folder and does the
 * first refresh. onResume refreshes again.
 */
package com.example.whtsainsatafacebbokdownloder.facebook.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.whtsainsatafacebbokdownloder.facebook.adapter.VideoListAdapter;
import com.example.whtsainsatafacebbokdownloder.facebook.download.VideoInfo;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;

public class VideoListFragment extends Fragment {

    /**
     * Static fields hold the views of the most recently created instance; refreshList and
     * queryVideos use them without an instance.
     */
    public static RecyclerView videoList;
    public static VideoListAdapter adapter;
    static ArrayList<VideoInfo> videos;
    static ArrayList<VideoInfo> scannedVideos;//all scanned videos
    static File videoDir;
    /**
     * Set from getActivity() in onCreateView; queryVideos and refreshList both need it.
     */
    static Context context;
    public static LinearLayout noMediaLayout;
    ProgressDialog progressDialog;
    RelativeLayout downloadLayout;
    ImageView downloadButton;

    public static ArrayList<VideoInfo> queryVideos(File path) {
        scannedVideos = new ArrayList<>();
        Uri allVideosuri;
        allVideosuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.WIDTH};
        // The LIKE pattern %path% matches any DATA value containing the folder path, including
        // files in subfolders. A null cursor makes moveToFirst throw, and the catch turns that
        // into an empty list as well.
        Cursor cursor = context.getContentResolver().query(allVideosuri, projection, MediaStore.Video.Media.DATA + " like ? ", new String[]{"%" + path + "%"}, null);
        try {
            cursor.moveToFirst();
            // The do-while reads the first row before checking it exists; on an empty cursor that
            // read throws and the catch closes the cursor and returns the empty list.
            do {
                VideoInfo videoModel = new VideoInfo();
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                videoModel.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                videoModel.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                videoModel.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                videoModel.setSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                videoModel.setResolution(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)));
                scannedVideos.add(videoModel);
            } while (cursor.moveToNext());
            cursor.close();
            ArrayList<VideoInfo> reversedVideos = new ArrayList<>();
            // Copies back to front, so rows A, B, C become C, B, A.
            for (int i = scannedVideos.size() - 1; i > -1; i--) {
                reversedVideos.add(scannedVideos.get(i));
            }
            scannedVideos = reversedVideos;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return scannedVideos;
    }

    /**
     * Precondition: context, videoDir, videoList and noMediaLayout are set by onCreateView. Each
     * call builds a new layout manager and adapter over a fresh list.
     */
    public static void refreshList() {
        videos = new ArrayList<>();
        videos.clear();
        videos = queryVideos(videoDir);
        // An empty result hides the list and shows noMediaLayout; one or more rows does the
        // reverse.
        if (videos.size() > 0) {
            videoList.setVisibility(View.VISIBLE);
            noMediaLayout.setVisibility(View.GONE);
        } else {
            videoList.setVisibility(View.GONE);
            noMediaLayout.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);

        videoList.setLayoutManager(mLayoutManager);
        videoList.setHasFixedSize(true);

        adapter = new VideoListAdapter(context, videos);
        videoList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private void bindViews(View view) {
        downloadButton = view.findViewById(R.id.imgDown);
        videoList = view.findViewById(R.id.rvFbVideo);
        downloadLayout = view.findViewById(R.id.rtDownload);
        noMediaLayout = view.findViewById(R.id.noMedia);
    }

    private void initialize() {
        progressDialog = new ProgressDialog(getActivity(), R.style.facebookDilog);
        progressDialog.setMessage("Fetching video....");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        //create the folder for video story
        videoDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() +
                File.separator + "All Status Downloader" + File.separator + "Video Story" + File.separator);
        // mkdirs also creates any missing parent folders.
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }

        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_link, container, false);
        // Must be set before initialize, whose refreshList queries through it.
        context = getActivity();
        bindViews(rootView);
        initialize();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after the first onCreateView, so the first display queries twice. Later
        // calls pick up files saved while the fragment was away.
        refreshList();
    }
}
