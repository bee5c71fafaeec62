// Stand-in for PRDownloader's OnStartOrResumeListener (called members only).
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
