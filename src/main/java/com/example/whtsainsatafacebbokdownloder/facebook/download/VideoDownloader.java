/*
 * Takes a page link, fetches the page on a background AsyncTask and pulls the quoted value after
 * og:video:url out of its HTML. It then hands that URL to PRDownloader to save an .mp4 into
 * FacebookMainActivity.downloadDir. Calls run in this order: startDownload, then onPreExecute
 * (shows a progress dialog), then doInBackground (network), then either onPostExecute, which
 * starts the download, or onCancelled after an IOException. Download progress fills the donut view
 * in the caller's dialog. On success the file goes to MediaScanNotifier, and a second later the
 * link box and clipboard are cleared, the video list is refreshed and the downloads tab is shown.
 */
package com.example.whtsainsatafacebbokdownloder.facebook.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.example.whtsainsatafacebbokdownloder.facebook.MediaScanNotifier;
import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookMainActivity;
import com.example.whtsainsatafacebbokdownloder.facebook.fragment.VideoListFragment;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.mobiapps.statusdavetogallery.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoDownloader {
    private String videoUrl;
    private Context context;
    private String title;
    /**
     * Null until onPreExecute creates it; dismissed by downloadVideo or onCancelled.
     */
    ProgressDialog progressDialog;
    /**
     * Supplied by the caller, and its layout must hold R.id.donut_progress. It is shown when the
     * download starts or reports progress, and cancelled on completion or error.
     */
    Dialog dialog;
    /**
     * Emptied once a download completes.
     */
    EditText linkInput;

    public VideoDownloader(Context context, String videoUrl, Dialog dialog, EditText linkInput) {
        this.context = context;
        this.videoUrl = videoUrl;
        this.dialog = dialog;
        this.linkInput = linkInput;
    }

    // Index of the occurrence after the i-th one (i = 0 gives the first occurrence)
    private static int nthIndexOf(String text, String needle, int i) {
        // Each pass searches from one past the last hit, so for text a"b"c with i = 1 the hits are
        // 1 then 3, and 3 is returned. Once indexOf gives -1 the loop stops, so asking for more
        // occurrences than exist returns -1 instead of restarting at 0.
        int index = -1;
        do {
            index = text.indexOf(needle, index + 1);
        } while (i-- > 0 && index != -1);
        return index;
    }

    /**
     * Returns its argument as is, so the page fetched is exactly videoUrl.
     */
    public String normalizeUrl(String url) {
        return url;
    }

    /**
     * Each call runs a new task; AsyncTask.execute must be called on the main thread, and a task
     * instance runs only once.
     */
    public void startDownload() {
        new FetchVideoUrlTask().execute(normalizeUrl(videoUrl));
    }

    /**
     * An inner, non-static task, so its callbacks read and write the enclosing title,
     * progressDialog, dialog and context fields.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchVideoUrlTask extends AsyncTask<String, Void, String> {

        // Reads the page and extracts the quoted value after og:video:url
        @Override
        protected String doInBackground(String... urls) {
            // Sentinel kept when no line holds the marker; downloadVideo checks for it with
            // contains.
            String fetchVideoUrl = "No URL";
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection)
                        url.openConnection();
                // With an HTTP error status, getInputStream throws an IOException, which lands in
                // the catch below.
                connection.connect();

                // Read the source of the webpage into a buffer.
                InputStream stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new
                        InputStreamReader(stream));

                String line;
                while ((line = reader.readLine()) != null) {
                    Log.e("TagLineTest", "Line : " + line);
                    // The video URL is on the line with og:video:url


                    if (line.contains("og:video:url")) {
                        // Cutting at the marker makes the quote positions below count from
                        // og:video:url, so quotes earlier on the line are ignored.
                        String fullVideoUrl = line.substring(line.indexOf("og:video:url"));
                        if (fullVideoUrl.contains("og:title")) {
                            // og:title is only looked for after og:video:url on the same line; a
                            // title earlier on that line is not seen.
                            title = fullVideoUrl.substring(fullVideoUrl.indexOf("og:title"));
                            // Uses the same quote pattern as the URL below; null without three quotes.
                            title = nthIndexOf(title, "\"", 2) == -1 ? null : title.substring(nthIndexOf(title, "\"", 1) + 1, nthIndexOf(title, "\"", 2));
                        }
                        // nthIndexOf(..., 1) is the second quote. For og:video:url" content="V"
                        // the quotes sit at 12, 22 and 24, giving substring(23, 24) = V. Needs at
                        // least three quotes after the marker; with fewer, no URL is taken.
                        if (nthIndexOf(fullVideoUrl, "\"", 2) == -1) {
                            // Leaves the whole read loop, so later lines holding the marker are
                            // never tried.
                            break;
                        }
                        fullVideoUrl = fullVideoUrl.substring(nthIndexOf(fullVideoUrl, "\"", 1) + 1, nthIndexOf(fullVideoUrl, "\"", 2));

                        // Strips the HTML escape, so &amp; in the query string becomes &.
                        if (fullVideoUrl.contains("amp;")) {
                            // Every amp; in the string is removed, not only ones preceded by an
                            // ampersand.
                            fullVideoUrl = fullVideoUrl.replace("amp;", "");
                        }
                        if (!fullVideoUrl.contains("https")) {
                            fullVideoUrl = fullVideoUrl.replace("http", "https");
                        }
                        fetchVideoUrl = fullVideoUrl;

                        // Only the first line with the marker is used.
                        break;
                    }
                }
            } catch (IOException e) {
                // A failed fetch ends in onCancelled, not in the private-post message.
                cancel(false);
                return "No URL";
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return fetchVideoUrl;
        }

        // This receives the Url for the video file above in result
        // then downloads the file and saves it to video folder
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the dialog, view and toast calls in downloadVideo are
            // made there.
            downloadVideo(result);
        }

        /**
         * Precondition: progressDialog was set in onPreExecute. Any result containing No URL takes
         * the else branch.
         */
        protected void downloadVideo(String result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (!result.contains("No URL")) {
                // The name is Facebook_ plus the local date and time as yyyyMMdd_HHmmss plus .mp4,
                // so two downloads started in the same second get the same name.
                String fileName = "Facebook_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";

                // Final so the progress listener below can use it; looked up in the caller's
                // dialog, not in an activity layout.
                final DonutProgress donutProgress = dialog.findViewById(R.id.donut_progress);

                PRDownloader.download(result,
                        String.valueOf(FacebookMainActivity.downloadDir), fileName).build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                                dialog.show();
                            }
                        })
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress p) {
                                dialog.show();

                                // The 100L keeps the product in long arithmetic, and the division
                                // rounds down, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                                long percent = p.currentBytes * 100L / p.totalBytes;
                                donutProgress.setProgress(percent);

                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {


                                // Rebuilds the same folder and name passed to PRDownloader, so the
                                // scanner is given the saved file.
                                new MediaScanNotifier(context, new File(FacebookMainActivity.downloadDir + File.separator + fileName));
                                // Waits 1000 ms before updating the UI. The runnable casts context
                                // to FacebookMainActivity, so the context given to the constructor
                                // must be that activity.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        linkInput.setText("");
                                        Toast.makeText(context, "Download Sucesss", Toast.LENGTH_SHORT).show();
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // An empty plain-text clip replaces whatever was on the
                                        // clipboard, such as the pasted link.
                                        ClipData clip = ClipData.newPlainText("", "");
                                        clipboard.setPrimaryClip(clip);
                                        VideoListFragment.adapter.notifyDataSetChanged();
                                        // refreshList re-queries MediaStore and installs a new
                                        // adapter after notifyDataSetChanged on the old one.
                                        VideoListFragment.refreshList();
                                        ((FacebookMainActivity) context).showDownloadsTab();
                                        dialog.cancel();
                                    }
                                }, 1000);

                            }

                            @Override
                            public void onError(Error e) {
                                // A failure shows a toast and closes the progress dialog;
                                // linkInput and the clipboard are left as they were.
                                Toast.makeText(context, context.getString(R.string.download_files_failed), Toast.LENGTH_SHORT).show();
                                dialog.cancel();
                            }
                        });
            } else {
                // Shows the message and moves FacebookMainActivity.viewPager to index 1.
                Toast.makeText(context, "Private Post Please Login First..", Toast.LENGTH_SHORT).show();
                // Also reached when no line holds a quoted og:video:url.
                FacebookMainActivity.viewPager.setCurrentItem(1);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created and shown here on the main thread before doInBackground runs; downloadVideo
            // and onCancelled rely on it being set.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fatching Video");
            // Not cancelable, so the back key cannot close it while the page is fetched.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Closes the fetch dialog, which downloadVideo would otherwise have dismissed.
            progressDialog.dismiss();
            Toast.makeText(context, "Video Can't be downloaded! Try Again", Toast.LENGTH_SHORT).show();
        }

    }
}
