package com.example.whtsainsatafacebbokdownloder.whtsapp.model;

import android.os.Environment;

import java.io.File;

public class SavedStatus {

    private boolean selected = false;
    private boolean paused = false;
    private boolean downloaded;
    private String path, url;

    public SavedStatus(String url) {
        this.url = url;
        // The saved path is the save folder plus the text after the last "/" in url, e.g.
        // "a/b/1.jpg" gives ".../Status Saver/1.jpg"; with no "/", all of url is used.
        this.setPath(Environment.getExternalStorageDirectory().toString() + "/All Status Downloader/Status Saver" + File.separator + url.substring(url.lastIndexOf("/") + 1));
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setSelected(boolean z) {
        this.selected = z;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getPath() {
        return this.path;
    }

    public void setDownloaded(boolean z) {
        this.downloaded = z;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public String getUrl() {
        return this.url;
    }


}
