// Stand-in for PRDownloader's OnDownloadListener (called members only).
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
