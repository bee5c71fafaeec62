/*
 * Turns a red 12×7 bitmap into a BitmapDrawable with BitmapDrawableTranscoder.
 * DrawableBytesTranscoder then encodes that drawable to bytes; it is built from a pool and Glide's
 * bitmap and GIF byte transcoders. Decoding the bytes back checks that the image size survived the
 * round trip. A ColorDrawable must come back as null rather than as bytes. NATIVE graphics mode
 * lets Bitmap and BitmapFactory do real pixel work, so the encoding and decoding actually happen.
 */
package com.bumptech.glide.load.d.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.transcode.BitmapBytesTranscoder;
import com.bumptech.glide.load.resource.transcode.GifDrawableBytesTranscoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The two Glide transcoders the project ships, used as a caller would, with Glide's own byte transcoders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranscodersTest {

    @Test
    public void bitmapBecomesADrawableAndDrawablesBecomeBytesOrNull() {
        Bitmap bitmap = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        BitmapPoolAdapter pool = new BitmapPoolAdapter();

        BitmapDrawableTranscoder toDrawable = new BitmapDrawableTranscoder(RuntimeEnvironment.getApplication().getResources());
        BitmapDrawable drawable = toDrawable.transcode(BitmapResource.obtain(bitmap, pool), new Options()).get();
        // assertSame requires the drawable to wrap the very bitmap that was passed in.
        assertSame(bitmap, drawable.getBitmap());

        DrawableBytesTranscoder toBytes = new DrawableBytesTranscoder(pool, new BitmapBytesTranscoder(), new GifDrawableBytesTranscoder());
        byte[] bytes = toBytes.transcode(new SimpleResource<Drawable>(drawable), new Options()).get();
        // Decoding succeeds only if the bytes form a complete encoded image. The test checks width
        // and height, not pixel values.
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(12, decoded.getWidth());
        assertEquals(7, decoded.getHeight());

        // For the ColorDrawable the whole returned resource is null, not a resource holding an
        // empty array.
        assertNull(toBytes.transcode(new SimpleResource<Drawable>(new ColorDrawable(Color.BLUE)), new Options()));
    }
}
