/*
 * Draws another drawable and outlines its bounds with a stroked rectangle; bounds, alpha and
 * colour filter are passed on to the wrapped drawable.
 */
package ru.valvonex.framework.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background drawn with a focus frame over it: the wrapped drawable (which may be null), then a
 * rectangle outline in the given colour and stroke width (0 draws a one-pixel line).
 */
public class DrawableWrapper extends Drawable {
    private final Drawable mDrawable;
    private final Paint mFramePaint = new Paint();

    public DrawableWrapper(Drawable drawable) {
        // The default is a blue one-pixel frame.
        this(drawable, Color.BLUE, 0.0F);
    }

    public DrawableWrapper(Drawable drawable, int color, float strokeWidth) {
        mDrawable = drawable;
        mFramePaint.setColor(color);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mDrawable != null) {
            // The wrapped drawable gets the same bounds, so the frame lies on its edge.
            mDrawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
        final Rect bounds = getBounds();
        // Right and bottom are one less so that a one-pixel line falls on the last pixel inside
        // the bounds: bounds 0..100 draw the frame from 0 to 99.
        canvas.drawRect(bounds.left, bounds.top, bounds.right - 1, bounds.bottom - 1, mFramePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        if (mDrawable != null) {
            mDrawable.setAlpha(alpha);
        }
        // The frame fades too, so the outline fades with the background.
        mFramePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter leaves the frame's colour as it was set.
        if (mDrawable != null) {
            mDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // With nothing wrapped only the frame is drawn, so the rest of the area is see-through.
        return mDrawable == null ? PixelFormat.TRANSLUCENT : mDrawable.getOpacity();
    }
}
