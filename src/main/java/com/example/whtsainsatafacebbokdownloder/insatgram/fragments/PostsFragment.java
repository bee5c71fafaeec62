/*
 * Lists saved posts in a two-column grid, which switches to an empty-state view when there are
 * none. onCreateView binds the views. setupRecycler then builds the adapter over two lists held
 * here: the posts, and the media of every post flattened into one list. loadPosts clears and
 * refills those same list objects from the posts table of InstagramDbHelper, newest first, then
 * notifies the adapter.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.example.whtsainsatafacebbokdownloder.insatgram.adapter.InstagramPostAdapter;
import com.example.whtsainsatafacebbokdownloder.insatgram.database.InstagramDbHelper;
import com.example.whtsainsatafacebbokdownloder.insatgram.database.InstagramImageDbHelper;
import com.example.whtsainsatafacebbokdownloder.insatgram.model.MediaItem;
import com.example.whtsainsatafacebbokdownloder.insatgram.model.Post;
import com.example.whtsainsatafacebbokdownloder.view.EmptyRecyclerView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mobiapps.statusdavetogallery.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PostsFragment extends Fragment {
    public EmptyRecyclerView postsView;
    LinearLayout emptyView;
    View rootView;
    InstagramImageDbHelper dbHelper;
    public InstagramPostAdapter adapter;
    public int loadState;

    private SQLiteDatabase database;
    private ArrayList<Post> postList = new ArrayList<>();
    /**
     * Holds the media of every post in post order. For example, posts with 2 and 3 items give 5
     * entries, the first 2 belonging to the first post.
     */
    public ArrayList<MediaItem> mediaList = new ArrayList<>();

    private void bindViews(View rootView) {
        postsView = rootView.findViewById(R.id.rlvPosts);
        emptyView = rootView.findViewById(R.id.llNodata);

    }

    private void setupRecycler() {

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        postsView.setLayoutManager(gridLayoutManager);
        postsView.setEmptyView(emptyView);
        dbHelper = new InstagramImageDbHelper(getActivity());
        // Anything copied here is discarded, because loadPosts clears both lists before refilling
        // them.
        for (int i = 0; i < postList.size(); i++) {
            Post post = postList.get(i);
            mediaList.addAll(post.getMediaItems());
        }
        adapter = new InstagramPostAdapter(postList, mediaList);
        postsView.setAdapter(adapter);

        loadState = 1;
        // Must run after the adapter is set, because loadPosts ends with adapter.notifyDataSetChanged().
        loadPosts();

        // Returns to the top, which holds the newest post because the query sorts by time
        // descending.
        postsView.smoothScrollToPosition(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_download, container, false);
        bindViews(rootView);
        setupRecycler();
        return rootView;
    }



    /**
     * Reads every row of posts, newest time first. Each row becomes a Post with its caption
     * decoded and its media parsed from JSON, and those media are appended to mediaList in the
     * same order.
     */
    public void loadPosts() {
        postList.clear();
        mediaList.clear();
        // Each call opens a new helper and connection, and this method closes the connection once
        // the rows are read.
        this.database = new InstagramDbHelper(getActivity()).getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM posts ORDER BY time DESC", null);
        while (cursor.moveToNext()) {
            Post post = new Post();
            // getColumnIndex gives -1 for a column that is absent, and getString then throws. The
            // table therefore needs id, profile_pic_url, username, caption and media columns.
            post.setPostId(cursor.getString(cursor.getColumnIndex("id")));
            post.setProfilePicUrl(cursor.getString(cursor.getColumnIndex("profile_pic_url")));
            post.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            // Captions are stored Base64-encoded
            String caption = cursor.getString(cursor.getColumnIndex("caption"));
            // The decoded bytes are read as UTF-8.
            post.setCaption(new String(Base64.decode(caption, Base64.DEFAULT), StandardCharsets.UTF_8));
            String mediaData = cursor.getString(cursor.getColumnIndex("media"));
            // Gson builds MediaItem objects from the JSON array, matching keys to field names. It
            // returns null for a null or empty value, so the media column must hold a JSON array
            // for the addAll below to work.
            post.setMediaItems(new GsonBuilder().create().fromJson(mediaData, new TypeToken<ArrayList<MediaItem>>() {
            }.getType()));
            postList.add(post);
            mediaList.addAll(post.getMediaItems());
        }
        cursor.close();
        database.close();
        // adapter must already exist, so loadPosts can only run after setupRecycler has assigned
        // it.
        adapter.notifyDataSetChanged();
    }



}
