/*
 * Serializable holder for one frame entry: category ids, status, image name, thumbnail,
 * orientation flag, full image URL and a local file path. FrameStorage.parseFrameItems fills every
 * field through the setters. Only the full URL has a getter; the other fields are package-private.
 */
package com.example.whtsainsatafacebbokdownloder.model;

import java.io.Serializable;

public class FrameItem implements Serializable {

    int childFrameCategoryId;
    /**
     * Every value except the child category id is kept as the JSON string, including the
     * orientation flag and the parent category id.
     */
    String frameCategoryId,status,imgName,thumbnailImg,isHorizontal,imgFullUrl,filePath;

    public String getImgFullUrl() {
        return imgFullUrl;
    }

    public void setChildFrameCategoryId(int childFrameCategoryId) {
        this.childFrameCategoryId = childFrameCategoryId;
    }

    public void setFrameCategoryId(String frameCategoryId) {
        this.frameCategoryId = frameCategoryId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThumbnailImg(String thumbnailImg) {
        this.thumbnailImg = thumbnailImg;
    }

    public void setIsHorizontal(String isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setImgFullUrl(String imgFullUrl) {
        this.imgFullUrl = imgFullUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
