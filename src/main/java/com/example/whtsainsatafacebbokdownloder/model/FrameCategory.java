/*
 * Plain holder for a frame category's numeric id and name, filled through its setters by
 * FrameStorage.parseCategories.
 */
package com.example.whtsainsatafacebbokdownloder.model;

public class FrameCategory {
    public int categoryId;
    public String categoryName;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
