/*
 * The download button checks connectivity and takes the shortcode from the pasted link with
 * POST_LINK. lookUpPost then fetches and parses the JSON on a worker thread and posts the result
 * back through mainHandler. savePost turns the media nodes into MediaItem records plus a queue of
 * {url, folder, file name} triples. downloadNext walks that queue one file at a time, recursing
 * from each completion callback. Only after the last file are the Base64 caption and the
 * Gson-serialised items written through InstagramDbHelper and the list refreshed.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.example.whtsainsatafacebbokdownloder.activity.MyApplication;
import com.example.whtsainsatafacebbokdownloder.insatgram.adapter.CategoryPagerAdapter;
import com.example.whtsainsatafacebbokdownloder.insatgram.database.InstagramDbHelper;
import com.example.whtsainsatafacebbokdownloder.insatgram.dialogs.DownloadProgressDialog;
import com.example.whtsainsatafacebbokdownloder.insatgram.dialogs.MessageProgressDialog;
import com.example.whtsainsatafacebbokdownloder.insatgram.fragments.HelpFragment;
import com.example.whtsainsatafacebbokdownloder.insatgram.fragments.PostsFragment;
import com.example.whtsainsatafacebbokdownloder.insatgram.model.MediaItem;
import com.example.whtsainsatafacebbokdownloder.insatgram.support.MediaFileScanner;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mobiapps.statusdavetogallery.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Instagram screen: the user pastes a post link and taps download. The post's JSON is read
 * from AppConfig.instagramBaseUrl + "p/<shortcode>/?__a=1", each image or video (and a video's
 * preview image) is saved into downloadDir one after another, the post is stored in "posts" and
 * the Downloads tab reloads.
 */
public class MainActivitySaverInstagram extends AppCompatActivity {
    /**
     * Group 3 is the shortcode; groups 1 and 2 are the optional www and the path kind. matches()
     * needs the whole string to fit, and the trailing .* absorbs any query, so a link ending in
     * /reel/AbC_1-x/?x=1 yields AbC_1-x. Reel and tv links are still looked up under the p/ path.
     */
    private static final Pattern POST_LINK = Pattern.compile("https?://(www\\.)?instagram\\.com/(p|reel|tv)/([A-Za-z0-9_-]+).*");
    /**
     * Public and static but assigned only in onCreate, so it is null until this activity has been
     * created once.
     */
    public static File downloadDir;
    EditText linkInput;
    ViewPager viewPager;
    PostsFragment postsFragment;
    MessageProgressDialog messageDialog;
    DownloadProgressDialog downloadDialog;
    /**
     * Bound to the main looper, so the callback posted from the lookup thread runs where dialogs
     * and views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instagram_activity_main);
        // Only the path is built here; the folder itself comes into being when savePost calls
        // mkdirs on its .preview subfolder.
        downloadDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "All Status Downloader" + File.separator + "Instagram");
        linkInput = findViewById(R.id.et_search);
        viewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        messageDialog = new MessageProgressDialog(this);
        downloadDialog = new DownloadProgressDialog(this);
        postsFragment = new PostsFragment();
        // Tab 0 is Downloads, which showDownloads selects after a save.
        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.addFragment("Downloads", postsFragment);
        pagerAdapter.addFragment("How to", new HelpFragment());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, because that call creates the tabs whose views are
        // replaced here.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createCategoryView(i));
        }
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.rtDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is only a connectivity check: a failed lookup later still ends in the
                // post-not-found message.
                if (!AppConfig.isNetworkAvailable(MainActivitySaverInstagram.this)) {
                    Toast.makeText(MainActivitySaverInstagram.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                Matcher matcher = POST_LINK.matcher(linkInput.getText().toString().trim());
                if (matcher.matches()) {
                    lookUpPost(matcher.group(3));
                } else {
                    Toast.makeText(MainActivitySaverInstagram.this, getString(R.string.invalid_post_link), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setCurrentActivity(this);
        // The list reloads on return only when PostsFragment reports loadState 1; any other value
        // leaves it as it is.
        if (postsFragment.loadState == 1) {
            postsFragment.loadPosts();
        }
    }

    /**
     * Reads the post's JSON on a background thread while the message dialog shows.
     */
    private void lookUpPost(final String shortcode) {
        messageDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on any failure, such as a network error, an error response that makes
                // getInputStream throw, or a missing JSON key. The main-thread callback turns null
                // into the not-found toast.
                JSONObject media = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.instagramBaseUrl + "p/" + shortcode + "/?__a=1").openConnection();
                    InputStream stream = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // The body is read fully into memory in 8 KB chunks, because JSONObject needs
                    // the whole text.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = stream.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    stream.close();
                    // Decodes the body as UTF-8, then descends into graphql and shortcode_media. A
                    // missing key throws JSONException, which is caught below like a network
                    // error.
                    media = new JSONObject(body.toString("UTF-8")).getJSONObject("graphql").getJSONObject("shortcode_media");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed because the posted Runnable captures it, while media is
                // reassigned inside the try.
                final JSONObject result = media;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        messageDialog.dismiss();
                        if (result == null) {
                            Toast.makeText(MainActivitySaverInstagram.this, getString(R.string.insta_post_not_found), Toast.LENGTH_SHORT).show();
                        } else {
                            savePost(shortcode, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * One MediaItem per node (the album's children, or the post itself); the files are fetched
     * afterwards by downloadNext.
     */
    private void savePost(String shortcode, JSONObject media) {
        try {
            JSONObject owner = media.getJSONObject("owner");
            JSONArray captions = media.getJSONObject("edge_media_to_caption").getJSONArray("edges");
            // An empty edges array gives an empty caption instead of an exception.
            String caption = captions.length() > 0 ? captions.getJSONObject(0).getJSONObject("node").getString("text") : "";
            ArrayList<JSONObject> nodes = new ArrayList<>();
            // A multi-item post lists its pieces under edge_sidecar_to_children. Otherwise the
            // post object is used as its only node.
            if (media.has("edge_sidecar_to_children")) {
                JSONArray edges = media.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                for (int i = 0; i < edges.length(); i++) {
                    nodes.add(edges.getJSONObject(i).getJSONObject("node"));
                }
            } else {
                nodes.add(media);
            }
            File previewDir = new File(downloadDir, ".preview");
            previewDir.mkdirs();
            ArrayList<MediaItem> items = new ArrayList<>();
            ArrayList<String[]> downloads = new ArrayList<>();
            // Files are numbered from 1. For shortcode AbC with a photo then a video, the names
            // are AbC_1.jpg, AbC_2.mp4 and .preview/AbC_2.jpg.
            for (int i = 0; i < nodes.size(); i++) {
                JSONObject node = nodes.get(i);
                MediaItem item = new MediaItem();
                boolean isVideo = node.optBoolean("is_video");
                // display_url is read for every node, so a node without it throws, and the catch
                // below aborts the whole save.
                String url = isVideo ? node.getString("video_url") : node.getString("display_url");
                String fileName = shortcode + "_" + (i + 1) + (isVideo ? ".mp4" : ".jpg");
                item.setMimeType(shortcode);
                item.setShortcode(shortcode);
                item.setDownloaded(isVideo);
                item.setSourceUrl(url);
                item.setDisplayUrl(node.getString("display_url"));
                item.setFileName(fileName);
                item.setLocalPath(new File(downloadDir, fileName).getAbsolutePath());
                // Each entry is {url, folder, file name}, the argument order downloadNext passes
                // to PRDownloader.download.
                downloads.add(new String[]{url, downloadDir.getAbsolutePath(), fileName});
                if (isVideo) {
                    item.setTitle(new File(previewDir, shortcode + "_" + (i + 1) + ".jpg").getAbsolutePath());
                    // A video's preview is queued right after the video, so a video node adds two
                    // downloads and the queue can be longer than items.
                    downloads.add(new String[]{node.getString("display_url"), previewDir.getAbsolutePath(), shortcode + "_" + (i + 1) + ".jpg"});
                }
                items.add(item);
            }
            // Base64.DEFAULT also wraps long output with line breaks, so whatever reads the
            // caption column must Base64-decode it.
            String encodedCaption = Base64.encodeToString(caption.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            downloadDialog.setProgress(0).setMessage("");
            downloadDialog.show();
            downloadNext(downloads, 0, shortcode, owner.getString("profile_pic_url"), owner.getString("username"), encodedCaption, items);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.insta_post_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads file index of the list, scans it and goes on with the next; after the last one the
     * post is stored. A failed file stops the save and nothing is stored.
     */
    private void downloadNext(final ArrayList<String[]> downloads, final int index, final String shortcode, final String profilePicUrl, final String username, final String caption, final ArrayList<MediaItem> items) {
        // Reached only after every queued file completed, because an error never recurses. With
        // two files, the calls go 0, then 1, then 2, which equals the size.
        if (index == downloads.size()) {
            downloadDialog.dismiss();
            // The row is written only here, with the Gson JSON of items as the media column.
            new InstagramDbHelper(this).savePost(shortcode, profilePicUrl, username, caption, new Gson().toJson(items));
            linkInput.setText("");
            postsFragment.loadPosts();
            viewPager.setCurrentItem(0);
            Toast.makeText(this, getString(R.string.download_success), Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] download = downloads.get(index);
        // The string receives the 1-based file number and the queue length, for example 3 and 5
        // for the third of five files.
        downloadDialog.setProgress(0).setMessage(getString(R.string.insta_downloading, index + 1, downloads.size()));
        PRDownloader.download(download[0], download[1], download[2]).build()
                .setOnProgressListener(progress -> {
                    // The product is computed in long before dividing, so 250 of 1000 bytes gives
                    // 25. When totalBytes is not positive, the bar keeps its last value.
                    if (progress.totalBytes > 0) {
                        downloadDialog.setProgress((int) (progress.currentBytes * 100L / progress.totalBytes));
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Each finished file is handed to a new MediaFileScanner, and no reference
                        // is kept; the next download starts right after.
                        new MediaFileScanner(MainActivitySaverInstagram.this, new File(download[1], download[2]));
                        // Recursing from the callback keeps the downloads strictly sequential:
                        // file index + 1 starts only after file index completes.
                        downloadNext(downloads, index + 1, shortcode, profilePicUrl, username, caption, items);
                    }

                    @Override
                    public void onError(Error error) {
                        // Files finished earlier in the queue stay on disk; only the dialog is
                        // closed.
                        downloadDialog.dismiss();
                        Toast.makeText(MainActivitySaverInstagram.this, getString(R.string.download_files_failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
