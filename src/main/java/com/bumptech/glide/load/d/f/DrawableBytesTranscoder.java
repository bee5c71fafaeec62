/*
 * Converts a Drawable resource to encoded bytes by choosing, from the drawable's runtime class,
 * one of two delegate transcoders given at construction. For a BitmapDrawable, the Bitmap is taken
 * out and rewrapped with the shared pool before it reaches the bitmap delegate. A GifDrawable
 * resource goes to the GIF delegate as it is. The options are passed on to whichever delegate
 * runs.
 */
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

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
    /**
     * Handed to BitmapResource.obtain, so the rewrapped Bitmap resource is built with this pool.
     */
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<GifDrawable, byte[]> gifDrawableBytesTranscoder;

    public DrawableBytesTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder, ResourceTranscoder<GifDrawable, byte[]> gifDrawableBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapBytesTranscoder = bitmapBytesTranscoder;
        this.gifDrawableBytesTranscoder = gifDrawableBytesTranscoder;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        // Read once: the same drawable decides the branch and, for bitmaps, supplies the Bitmap.
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is wrapped together with the pool before the bitmap transcoder receives it,
            // so that transcoder only ever sees Bitmap resources.
            return this.bitmapBytesTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
        }
        if (drawable instanceof GifDrawable) {
            // Hands over the same resource after a cast, which holds only because of the
            // instanceof check above.
            return this.gifDrawableBytesTranscoder.transcode(toGifDrawableResource(toTranscode), options);
        }
        // Any other Drawable type yields null, so callers must accept a null result.
        return null;
    }

    // The drawable was checked above, so the resource can be reinterpreted.
    private static Resource<GifDrawable> toGifDrawableResource(Resource<Drawable> toConvert) {
        // Casting through the raw Resource type lets Java convert between the two parameterized
        // types. The cast is unchecked, so only the caller's instanceof test keeps the result
        // valid.
        return (Resource<GifDrawable>) (Resource) toConvert;
    }
}
