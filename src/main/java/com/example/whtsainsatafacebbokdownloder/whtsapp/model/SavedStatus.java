package com.example.whtsainsatafacebbokdownloder.whtsapp.model;

import android.os.Environment;

import java.io.File;

public class SavedStatus {

    private boolean saved = false;
    private boolean paused = false;
    private boolean video;
    private String path, url;

    public SavedStatus(String url) {
        this.url = url;
        // The saved path is the save folder plus the text after the last "/" in url, e.g.
        // "a/b/1.jpg" gives ".../Status Saver/1.jpg"; with no "/", all of url is used.
        this.setPath(Environment.getExternalStorageDirectory().toString() + "/All Status Downloader/Status Saver" + File.separator + url.substring(url.lastIndexOf("/") + 1));
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return this.saved;
    }

    public String getPath() {
        return this.path;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return this.video;
    }

    public String getUrl() {
        return this.url;
    }


}
