/*
 * Clips everything this image view draws to a rounded rectangle covering the whole view. The path
 * and rectangle are reused on every draw, so the clip follows the current size. The corner radius
 * is fixed when the view is built.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A status grid thumbnail (or its selector and overlay) drawn with rounded corners.
 */
public class WaRoundedImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public WaRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 8 dp to pixels once, so a density of 2.0 gives a 16 px radius.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused across draws, so without the reset each frame would add another
        // rectangle to it.
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
