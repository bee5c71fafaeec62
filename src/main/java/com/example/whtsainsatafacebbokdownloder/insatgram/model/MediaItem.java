/*
 * A data holder for one media entry of a post. It records where the media comes from (sourceUrl,
 * displayUrl), how to save it (fileName, mimeType), where it was stored (savedPath, localPath),
 * and flags for selection and download state. PostsFragment builds these with Gson from stored
 * JSON. Gson fills the private fields directly by name, so renaming a field changes which JSON key
 * it reads.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.model;

public class MediaItem {
    private String savedPath;
    private String fileName;
    private String mediaId;
    private String title;
    private String sourceUrl;
    private String shortcode;
    private String displayUrl;
    /**
     * False for new objects and for JSON without this key, until setSelected changes it.
     */
    private boolean selected;
    /**
     * False until setDownloaded(true) is called; Gson also leaves it false when the key is absent.
     */
    private boolean downloaded;
    private String mimeType;
    private String localPath;

    public String getDisplayUrl() {
        return this.displayUrl;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSavedPath() {
        return this.savedPath;
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }
}
