/*
 * A plain mutable holder: each setter stores its value and returns the same object, and the
 * getters read it back. A new item has icon id 0 and null text until they are set.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.model;

/**
 * One help page: an icon drawable and its text. The setters return the item so it can be built
 * in one expression.
 */
public class HelpItem {

    private int iconResId;
    private String text;

    public int getIconResId() {
        return iconResId;
    }

    public HelpItem setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public String getText() {
        return text;
    }

    public HelpItem setText(String text) {
        this.text = text;
        return this;
    }
}
