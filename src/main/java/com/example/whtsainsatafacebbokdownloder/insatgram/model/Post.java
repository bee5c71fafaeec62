/*
 * A data holder for one saved post: its id, caption, author name, profile picture URL and media
 * items. The media list starts empty, but setMediaItems replaces it with whatever is passed,
 * including null. getMediaItems returns the stored list itself rather than a copy, so changing
 * that list changes the post.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.model;

import java.util.ArrayList;

public class Post {

    private String postId;
    private String caption;
    private String username;
    private String profilePicUrl;
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public String getPostId() {
        return this.postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return this.mediaItems;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getProfilePicUrl() {
        return this.profilePicUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }
}
