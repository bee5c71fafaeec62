/*
 * Plain holder of one video's details as strings, filled from MediaStore columns by
 * VideoListFragment.queryVideos.
 */
package com.example.whtsainsatafacebbokdownloder.facebook.download;

public class VideoInfo {

    /**
     * Package-private, so classes in this package can set note and read resolution directly, since
     * note has no setter and resolution no getter here.
     */
    String duration, resolution, path, name, size, note;

    public String getNote() {
        return note;
    }

    public VideoInfo() {
    }


    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return this.duration;
    }



    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return this.size;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

}
