/*
 * Shows one stored Instagram post full screen. Its media items sit in a swipeable pager with a dot
 * indicator, and its caption sits below, with buttons to delete the post, copy the caption, and
 * share or repost the shown item. onCreate decodes a post list from the launching intent's JSON
 * extra, picks the post at "pos" and opens the pager at "imgpos". That post is kept in the static
 * currentPost, which each button handler reads at click time, and the pager's current page picks
 * the media file that share and repost act on. onPause and onResume save and restore playback of
 * the adapter's static video view.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.activity.MyApplication;
import com.example.whtsainsatafacebbokdownloder.facebook.MediaScanNotifier;
import com.example.whtsainsatafacebbokdownloder.insatgram.adapter.PreviewPagerAdapter;
import com.example.whtsainsatafacebbokdownloder.insatgram.database.InstagramDbHelper;
import com.example.whtsainsatafacebbokdownloder.insatgram.model.Post;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobiapps.statusdavetogallery.R;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class InstagramPreviewActivity extends AppCompatActivity {

    public ViewPager viewPager;
    ImageView backButton;
    ImageView repostButton;
    /**
     * Index of the media item shown first, read from the "imgpos" extra, 0 when absent.
     */
    int imagePosition;
    /**
     * Replaced in onCreate by the Gson-decoded list; only its element at "pos" is used after that.
     */
    ArrayList<Post> posts = new ArrayList<>();
    Context context;
    /**
     * Holds 0 and false until pauseVideo first runs, so a resume before any pause seeks to the
     * start and does not start playback.
     */
    int savedVideoPosition;
    boolean videoWasPlaying;
    private DotsIndicator dotsIndicator;
    private ImageView deleteButton, copyButton, shareButton;
    public TextView captionView  ;
    /**
     * Static, so it outlives this instance and is overwritten by each onCreate; every handler
     * reads it when clicked, not when the handler is created.
     */
    public static Post currentPost;
    /**
     * Assigned only in the delete confirmation, where it is opened and closed in the same step.
     */
    public SQLiteDatabase database;
    /**
     * Starts false, so the first caption tap expands it; each later tap flips between full text
     * and three ellipsized lines.
     */
    public boolean captionExpanded = false;
    /**
     * Called from onCreate only when AppConfig.adsEnabled, after setContentView, so the adView
     * lookup finds the inflated view.
     */
    private void initAds(){
        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView) this.findViewById(R.id.adView)).loadAd(adRequest);

    }
    /**
     * Saves the playback position, and whether it was playing, so resumeVideo can seek back to
     * it. It works on the static views of the shown page held by PreviewPagerAdapter.
     */
    private void pauseVideo() {
        savedVideoPosition = PreviewPagerAdapter.videoView.getCurrentPosition();
        videoWasPlaying = PreviewPagerAdapter.videoView.isPlaying();
        PreviewPagerAdapter.videoView.pause();
        PreviewPagerAdapter.playPauseIcon.setImageResource(R.drawable.vdo_play);
    }
    /**
     * Seeks to the position saved by pauseVideo, and plays on only if the video was playing then.
     */
    private void resumeVideo() {
        // The seek runs even when the video was paused, so the saved position is kept for a later
        // manual play.
        PreviewPagerAdapter.videoView.seekTo(savedVideoPosition);
        if (videoWasPlaying) {
            PreviewPagerAdapter.videoView.start();
            PreviewPagerAdapter.playPauseIcon.setImageResource(R.drawable.vdo_pause);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, otherwise the
        // framework throws, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_instagram_preview);

        if (AppConfig.adsEnabled){
            initAds();
        }

        context = this;
        // "pos" indexes the decoded post list, and "imgpos" indexes that post's media items; both
        // default to 0.
        int position = getIntent().getIntExtra("pos", 0);
        imagePosition = getIntent().getIntExtra("imgpos", 0);
        String postsJson = getIntent().getStringExtra("array");
        Log.e("SSSFFF", ">>>" + postsJson);
        // The anonymous TypeToken subclass keeps the generic type ArrayList<Post>, so Gson builds
        // Post objects rather than generic maps.
        Type postListType = new TypeToken<ArrayList<Post>>() {
        }.getType();
        // The intent must carry an "array" extra holding a JSON array of posts; Gson returns null
        // for a null string, and the next line would then fail.
        posts = new Gson().fromJson(postsJson, postListType);
        // position must lie in 0 to size minus 1 of the decoded list, otherwise get throws
        // IndexOutOfBoundsException.
        currentPost = posts.get(position);
        backButton = findViewById(R.id.imgBack);
        // Raises the back button to the top of its parent's drawing order so it stays visible and
        // clickable over sibling views such as the pager.
        backButton.bringToFront();
        viewPager = findViewById(R.id.vwViewPager);
        dotsIndicator = findViewById(R.id.indicator);
        deleteButton = findViewById(R.id.ivDelete);
        copyButton = findViewById(R.id.ivCopy);
        shareButton = findViewById(R.id.ivShare);
        captionView = findViewById(R.id.tvCaption);
        repostButton = findViewById(R.id.ivRepostInsta);
        // Page indices match getMediaItems indices one to one, which the share and repost handlers
        // rely on when they look up the item at viewPager.getCurrentItem().
        viewPager.setAdapter(new PreviewPagerAdapter(MyApplication.getContext(), currentPost.getMediaItems()));
        viewPager.setCurrentItem(imagePosition);

        // Attached after setAdapter so the indicator can read the adapter's pages.
        dotsIndicator.setViewPager(viewPager);

        // With a single media item there is nothing to swipe, so the dots are hidden; two or more
        // items show them.
        if (currentPost.getMediaItems().size() == 1) {
            dotsIndicator.setVisibility(View.GONE);
        } else {
            dotsIndicator.setVisibility(View.VISIBLE);
        }

        captionView.setText(currentPost.getCaption());

        captionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the first tap sees false, removes the line limit and ellipsis and sets
                // true; the second tap restores three lines with an end ellipsis.
                if (captionExpanded){
                    captionView.setMaxLines(3);
                    captionView.setEllipsize(TextUtils.TruncateAt.END);
                    captionExpanded = false;
                }else {
                    captionView.setMaxLines(Integer.MAX_VALUE);
                    captionView.setEllipsize(null);
                    captionExpanded = true;
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog uses this activity as context; its strings come from
                // MyApplication.getCurrentActivity(), which onResume set to this activity.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppAlertDialog);
                builder.setTitle(R.string.delete_post_title);

                builder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.delete_post));
                builder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database row is removed first, then every non-empty localPath and
                        // title path on disk. A failed File.delete is ignored, and each path is
                        // still passed to MediaScanNotifier.
                        database = new InstagramDbHelper(MyApplication.getContext()).getWritableDatabase();
                        // The post id is bound as a parameter to the placeholder rather than
                        // joined into the SQL text.
                        database.execSQL("DELETE FROM posts WHERE id = ?", new Object[]{currentPost.getPostId()});
                        database.close();
                        for (int i=0; i<currentPost.getMediaItems().size(); i++){
                            // Both null and empty paths are skipped, so items with no downloaded
                            // file only lose their database row.
                            if (currentPost.getMediaItems().get(i).getLocalPath() != null && !currentPost.getMediaItems().get(i).getLocalPath().equals("")) {
                                File fdelete = new File(currentPost.getMediaItems().get(i).getLocalPath());
                                fdelete.delete();
                                new MediaScanNotifier(context, fdelete);
                            }
                            // getTitle is treated here as a second file path and goes through the
                            // same delete and media scan steps as localPath.
                            if (currentPost.getMediaItems().get(i).getTitle() != null && !currentPost.getMediaItems().get(i).getTitle().equals("")) {
                                File fdelete = new File(currentPost.getMediaItems().get(i).getTitle());
                                fdelete.delete();
                                new MediaScanNotifier(context, fdelete);
                            }
                        }
                        Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                        // Leaves the preview once the row and files are gone.
                        InstagramPreviewActivity.this.onBackPressed();

                    }
                });

                // A null listener means "No" only dismisses the dialog.
                builder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
                builder.show();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(MyApplication.getContext().
                 getSystemService(Context.CLIPBOARD_SERVICE));
                // The clip has an empty label and carries the caption as plain text.
                ClipData clip = ClipData.newPlainText("", currentPost.getCaption());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.caption_copied), Toast.LENGTH_SHORT).show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // Shares the file behind the page now on screen, not the page opened at start.
                File file = new File(currentPost.getMediaItems().get(viewPager.getCurrentItem()).getLocalPath());
                if (file.exists()){
                    // The content URI comes from the FileProvider whose authority is the package
                    // name plus ".provider"; the MIME type is then looked up from the content
                    // resolver for that URI.
                    Uri fileUri =   FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getPackageName()+".provider", file);
                    // ACTION_SEND carries the URI both as the stream extra and as data, and the
                    // read grant lets the receiving app open it.
                    MyApplication.getCurrentActivity().startActivity(ShareCompat.IntentBuilder.from(Objects.requireNonNull(MyApplication.getCurrentActivity())).setStream(fileUri).getIntent().setAction(Intent.ACTION_SEND)
                            .setDataAndType(fileUri, MyApplication.getCurrentActivity().getContentResolver().getType(fileUri))
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                }else{
                    Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        });

        repostButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // If the current item's file is missing, this handler does nothing and shows no
                // message.
                File file = new File(currentPost.getMediaItems().get(viewPager.getCurrentItem()).getLocalPath());
                if (file.exists()) {
                    FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getPackageName() + ".provider", file);
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uriToImage = FileProvider.getUriForFile(MyApplication.getCurrentActivity(), new StringBuffer().append(MyApplication.getCurrentActivity().getPackageName()).toString(), file);
                        try {
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("image/*");
                            // Limiting the intent to this package means only that app can receive
                            // it; if it is not installed, startActivity throws
                            // ActivityNotFoundException, which is caught below to show a message.
                            shareIntent.setPackage("com.instagram.android");
                            shareIntent.putExtra("android.intent.extra.STREAM", uriToImage);
                            // Read permission is granted on the content URI so the target app can
                            // open it.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            MyApplication.getCurrentActivity().startActivity(shareIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Uri uriToImage = Uri.parse(new StringBuffer().append("file://").append(file.getAbsolutePath()).toString());
                        try {
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("image/*");
                            shareIntent.setPackage("com.instagram.android");
                            shareIntent.putExtra("android.intent.extra.STREAM", uriToImage);
                            MyApplication.getCurrentActivity().startActivity(shareIntent);
                        } catch (ActivityNotFoundException e2) {
                            Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Behaves the same as the system back key.
                InstagramPreviewActivity.this.onBackPressed();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter's static videoView is null until a page has been shown, so pause and
        // resume are skipped when there is none.
        if (PreviewPagerAdapter.videoView!=null){
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so handlers that use MyApplication.getCurrentActivity() reach this
        // activity again after the user returns from another screen.
        MyApplication.setCurrentActivity(this);
        // Same guard as in onPause: without a shown page there is no video to restore.
        if (PreviewPagerAdapter.videoView!=null){
            resumeVideo();
        }
    }
}
