/*
 * An immutable holder: the constructor sets all three values once and nothing changes them
 * afterwards, so a banner's image and target package stay fixed.
 */
package com.example.whtsainsatafacebbokdownloder.model;

/**
 * One home-slider banner: its image and the package of the app it advertises.
 */
public class SliderItem {
    private int imageRes;
    private String appPackage;
    private String label;

    public SliderItem(int imageRes, String appPackage, String label) {
        this.imageRes = imageRes;
        this.appPackage = appPackage;
        this.label = label;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
