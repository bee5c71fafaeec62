// Stand-in for PRDownloader's DownloadRequest (called members only): start() downloads the URL
// into dirPath/fileName on a background thread and reports start, progress, completion and
// error on the main thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        int id = NEXT_ID.getAndIncrement();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }, "download-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    private void download(final OnDownloadListener listener) {
        File file = new File(dirPath, fileName);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(30_000);
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            final long total = connection.getContentLengthLong();
            post(new Runnable() {
                @Override
                public void run() {
                    if (onStartOrResumeListener != null) {
                        onStartOrResumeListener.onStartOrResume();
                    }
                }
            });
            new File(dirPath).mkdirs();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final Progress progress = new Progress(done, total);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onProgressListener != null) {
                                onProgressListener.onProgress(progress);
                            }
                        }
                    });
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete();
                }
            });
        } catch (Exception e) {
            file.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new Error());
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
