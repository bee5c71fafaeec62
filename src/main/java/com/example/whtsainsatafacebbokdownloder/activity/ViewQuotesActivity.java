/*
 * Shows a swipeable full-screen pager of the images passed in the launching intent, and lets the
 * user share the one currently shown or set it as wallpaper. onCreate reads the item list and
 * start position and builds ImagePagerAdapter. The adapter tags each page "View" plus its
 * position, so the button handlers can find the visible page's ImageView. Share writes the shown
 * bitmap as a JPEG into the app folder on external storage when no file exists yet, then sends it
 * through a FileProvider URI. Wallpaper inserts the bitmap into MediaStore and hands that URI to
 * an attach-data chooser; both buttons only show a toast until the page's image has loaded.
 */
package com.example.whtsainsatafacebbokdownloder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.whtsainsatafacebbokdownloder.model.FrameItem;
import com.example.whtsainsatafacebbokdownloder.util.AppConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mobiapps.statusdavetogallery.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ViewQuotesActivity extends AppCompatActivity {

    ImageView wallpaperButton;
    ViewPager viewPager;
    ImageView shareButton;
    ImageView backButton;
    /**
     * Item list from the "arr" extra; the adapter gets the same list, and the share handler maps
     * the current page index back into it to build the file name.
     */
    private ArrayList<FrameItem> quotes = new ArrayList<>();
    /**
     * Page shown first, read from the "pos" extra, 0 when that extra is absent.
     */
    private int position;
    /**
     * Set to true when the chooser started by setAsWallpaper returns a result.
     */
    private boolean wallpaperSet = false;


    /**
     * Writes the bitmap as a JPEG at quality 100 to the app-folder path for fileName, then asks
     * the media scanner to index it so galleries list it. A failed open or write is only logged,
     * so callers must check the file on disk to know whether it was saved.
     */
    private void saveBitmap(Bitmap bitmap, String fileName) {
        File imageFile = new File(getImageFilePath(fileName));
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();

            try {
                // The scan runs asynchronously; its callback only logs the scanned path and the
                // content URI it was given.
                MediaScannerConnection.scanFile(this, new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.d("SaveImage", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("SaveImage", "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Shares the file at the given path together with a subject, promotional text and the file as
     * the stream. getUriForFile throws IllegalArgumentException unless a FileProvider whose
     * authority equals the package name is declared and its paths cover this file.
     */
    private void shareImage(String uri) {
        File imageFileToShare = new File(uri);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) +
                " https://play.google.com/store/apps/details?id=" + getPackageName());
        Uri bmpUri = FileProvider.getUriForFile(this, getPackageName(), imageFileToShare);
        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // Lets the receiving app read the content URI without holding a storage permission of its
        // own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    private void setupClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finds the visible page through the tag set in instantiateItem. The drawable
                // stays null until Glide delivers the image, so the toast tells offline users
                // apart from users who only need to wait.
                ImageView imageView = viewPager.findViewWithTag("View" + viewPager.getCurrentItem()).findViewById(R.id.imageView);
                if (imageView.getDrawable() == null) {

                    if (!AppConfig.isNetworkAvailable(ViewQuotesActivity.this)) {
                        Toast.makeText(ViewQuotesActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ViewQuotesActivity.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // The cast requires the loaded drawable to be a BitmapDrawable. A null URI
                    // means MediaStore did not accept the insert.
                    Uri uri = saveToMediaStore(ViewQuotesActivity.this, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
                    if (uri != null)
                        setAsWallpaper(uri);
                    else
                        Toast.makeText(ViewQuotesActivity.this, "Something Is Wrong", Toast.LENGTH_SHORT).show();

                }

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same page lookup and not-yet-loaded handling as the wallpaper button.
                ImageView imageView = viewPager.findViewWithTag("View" + viewPager.getCurrentItem()).findViewById(R.id.imageView);
                if (imageView.getDrawable() == null) {

                    if (!AppConfig.isNetworkAvailable(ViewQuotesActivity.this)) {
                        Toast.makeText(ViewQuotesActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ViewQuotesActivity.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // The name comes from AppConfig.getFileName of the current item's full URL, so
                    // an image shared once is reused from disk next time instead of being written
                    // again.
                    String filePath = getImageFilePath(AppConfig
                            .getFileName(quotes.get(viewPager.getCurrentItem())
                                    .getImgFullUrl()));
                    File imageFileToShare = new File(filePath);

                    // Save the displayed image first if it is not on disk yet
                    if (!imageFileToShare.exists()) {
                        imageView.invalidate();
                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        saveBitmap(bitmap, AppConfig
                                .getFileName(quotes.get(viewPager.getCurrentItem())
                                        .getImgFullUrl()));
                    }
                    // saveBitmap only logs a failed write; a missing file is not shared.
                    if (imageFileToShare.exists())
                        shareImage(filePath);
                    else
                        Toast.makeText(ViewQuotesActivity.this, "Something Is Wrong", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Runs only when AppConfig.adsEnabled is set, and must come after setContentView because it
     * looks up adView in the layout.
     */
    private void loadAd() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Inserts the bitmap into MediaStore with the title "Title". Returns null when insertImage
     * fails.
     */
    public Uri saveToMediaStore(Context context, Bitmap bitmap) {
        // Save the bitmap to a byte array.
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                byteOutputStream
        );
        // Insert the image into the media store.
        String url = MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                bitmap,
                // Give the image a title.
                "Title",
                // Leave the image's description empty.
                null
        );
        // insertImage returns the new content URI as a string, which is parsed into the Uri that
        // setAsWallpaper needs.
        return url == null ? null : Uri.parse(url);
    }

    /**
     * Builds a path inside AppConfig.appFolderName under the external storage root and creates
     * that folder on first use, so saveBitmap can open the file directly. It does not check
     * whether the file itself exists.
     */
    public final String getImageFilePath(String filename) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + File.separator + AppConfig.appFolderName + File.separator);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String fullPath = root + File.separator + AppConfig.appFolderName + File.separator + File.separator + filename;
        return fullPath;
    }

    @SuppressLint("WrongConstant")
    public void setAsWallpaper(Uri uri) {
        try {
            // ACTION_ATTACH_DATA with an image URI lets the user pick which app receives the
            // image; the chooser is started for a result with request code 1.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            startActivityForResult(Intent.createChooser(intent, "Set as:"), 1);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning result sets the flag, whatever its request or result code, including a
        // cancelled chooser.
        wallpaperSet = true;
        Log.d("wallpaper111", "wallpaper successfuly : " + requestCode + " " + resultCode + " " + wallpaperSet);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, which would make it throw; together
        // with the fullscreen flag it hides the title and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_quotes);

        if (AppConfig.adsEnabled) {
            loadAd();
        }

        backButton = findViewById(R.id.ivBack);
        wallpaperButton = findViewById(R.id.setAsWallpaper);
        shareButton = findViewById(R.id.share);
        viewPager = findViewById(R.id.viewPager);


        if (getIntent() != null) {
            // The extra must hold a serialized ArrayList of FrameItem; the unchecked cast fails
            // with ClassCastException otherwise.
            quotes = (ArrayList<FrameItem>) getIntent().getSerializableExtra("arr");
            position = getIntent().getIntExtra("pos", 0);
            Log.e("arrWallpaperByCat", "" + quotes.size());
            ImagePagerAdapter mPagerAdapter = new ImagePagerAdapter(
                    quotes);
            viewPager.setAdapter(mPagerAdapter);
            // Called after setAdapter so the pager opens straight on the tapped item; ViewPager
            // clamps an index past the end to the last page.
            viewPager.setCurrentItem(position);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Listeners are attached only on this branch, after the views are bound and the pager
            // is filled.
            setupClickListeners();
        } else {
            Toast.makeText(this, "Something Is Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one page per item on demand; ViewPager keeps only a few pages attached, which is why
     * the handlers look pages up by tag rather than holding references.
     */
    public class ImagePagerAdapter extends PagerAdapter {


        LayoutInflater inflater;
        ArrayList<FrameItem> quotes;

        public ImagePagerAdapter(ArrayList<FrameItem> quotes) {
            this.quotes = quotes;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This cast relies on the root of image_slider_item being a RelativeLayout; the same
            // cast in isViewFromObject relies on it too.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            return this.quotes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView;
            final ProgressBar progressBar;

            View imageLayout = inflater.inflate(R.layout.image_slider_item, container, false);
            // This tag is what the click handlers search for, as "View" plus the current item
            // index.
            imageLayout.setTag("View" + position);
            imageView = imageLayout.findViewById(R.id.imageView);
            progressBar = imageLayout.findViewById(R.id.progress);

            // Loads the full-size image. Both listener methods return false, so Glide still
            // finishes its own handling of the target.
            Glide.with(ViewQuotesActivity.this)
                    .load(quotes
                            .get(position).getImgFullUrl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Hides the spinner once the image is ready.
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // On failure the spinner stays visible; users who are offline also get
                            // a toast.
                            if (!AppConfig.isNetworkAvailable(ViewQuotesActivity.this)) {
                                Toast.makeText(ViewQuotesActivity.this, "No Internet Connection !", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            return false;
                        }
                    })
                    .into(imageView);

            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }
    }
}
