package com.bumptech.glide.load.d.f;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.b.v;
import com.bumptech.glide.load.j;

public final class c_2 implements e<Drawable, byte[]> {
    private final e<Bitmap, byte[]> b;
    private final com.bumptech.glide.load.b.a.e a;
    private final e<com.bumptech.glide.load.d.e.c_2, byte[]> c;

    public c_2(com.bumptech.glide.load.b.a.e a, e<Bitmap, byte[]> b, e<com.bumptech.glide.load.d.e.c_2, byte[]> c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public v<byte[]> a(v<Drawable> toTranscode, j options) {
        Drawable drawable = toTranscode.d();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is wrapped together with a before b receives it, so b only ever sees
            // Bitmap resources.
            return this.b.a(com.bumptech.glide.load.d.a.e.a(((BitmapDrawable) drawable).getBitmap(), this.a), options);
        }
        if (drawable instanceof com.bumptech.glide.load.d.e.c_2) {
            // Hands over the same resource after a cast, which holds only because of the
            // instanceof check above.
            return this.c.a(a(toTranscode), options);
        }
        // Any other Drawable type yields null, so callers must accept a null result.
        return null;
    }

    // The drawable was checked above, so the resource can be reinterpreted.
    private static v<com.bumptech.glide.load.d.e.c_2> a(v<Drawable> toConvert) {
        return (v<com.bumptech.glide.load.d.e.c_2>) (v) toConvert;
    }
}
