package com.bumptech.glide.load.d.f;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.g.j;
import com.bumptech.glide.load.b.v;
import com.bumptech.glide.load.d.a.u;

/**
 * Turns a Bitmap resource into a BitmapDrawable resource built with the Resources passed at
 * construction.
 */
public class b_2 implements e<Bitmap, BitmapDrawable> {
    private final Resources a;

    public b_2(Resources resources) {
        this.a = j.a(resources);
    }

    @Override
    public v<BitmapDrawable> a(v<Bitmap> toTranscode, com.bumptech.glide.load.j options) {
        return u.a(this.a, toTranscode);
    }
}
