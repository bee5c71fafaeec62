package com.bumptech.glide.load.d.f;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class c_2 implements ResourceTranscoder<Drawable, byte[]> {
    private final ResourceTranscoder<Bitmap, byte[]> b;
    private final BitmapPool a;
    private final ResourceTranscoder<GifDrawable, byte[]> c;

    public c_2(BitmapPool a, ResourceTranscoder<Bitmap, byte[]> b, ResourceTranscoder<GifDrawable, byte[]> c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is wrapped together with a before b receives it, so b only ever sees
            // Bitmap resources.
            return this.b.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.a), options);
        }
        if (drawable instanceof GifDrawable) {
            // Hands over the same resource after a cast, which holds only because of the
            // instanceof check above.
            return this.c.transcode(a(toTranscode), options);
        }
        // Any other Drawable type yields null, so callers must accept a null result.
        return null;
    }

    // The drawable was checked above, so the resource can be reinterpreted.
    private static Resource<GifDrawable> a(Resource<Drawable> toConvert) {
        return (Resource<GifDrawable>) (Resource) toConvert;
    }
}
