// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves:
// only the members this app calls. Entry point that starts building a download request.
package com.downloader;

import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
