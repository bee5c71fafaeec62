// Stand-in for PRDownloader's OnProgressListener (called members only).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
