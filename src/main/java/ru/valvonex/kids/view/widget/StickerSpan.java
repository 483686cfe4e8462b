/*
 * Draws a bitmap as an inline text span aligned to the baseline, with an optional vertical shift
 * proportional to the image width.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class StickerSpan extends DynamicDrawableSpan {

    Drawable mDrawable;
    private float drawableOffsetCoeff = 0F;

    public StickerSpan(final Context context, final Bitmap bitmap) {
        super(ALIGN_BASELINE);
        setBitmap(context, bitmap);
    }

    public void setBitmap(final Context context, final Bitmap bitmap) {
        mDrawable = new BitmapDrawable(context.getResources(), bitmap);
        final int width = mDrawable.getIntrinsicWidth();
        final int height = mDrawable.getIntrinsicHeight();
        // Negative intrinsic sizes are clamped to 0, so the bounds never go negative.
        mDrawable.setBounds(0, 0, (width > 0 ? width : 0),
                (height > 0 ? height : 0));
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * The shift is this coefficient times the drawable width in pixels; a positive value moves the
     * image down.
     */
    public void setDrawableOffset(final float drawableOffsetCoeff) {
        this.drawableOffsetCoeff = drawableOffsetCoeff;
    }

    public void draw(final Canvas canvas, final CharSequence text,
                     final int start, final int end,
                     final float x,
                     final int top, final int y, final int bottom,
                     final Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Example: bounds 40 px wide and high, line bottom 100, descent 8 and coefficient 0.1 give
        // 100 - 40 - 8 = 52, plus 40 * 0.1 = 4, so the image is drawn from y = 56.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }
        canvas.translate(x, (int) (transY + (float) b.getBounds().width() * drawableOffsetCoeff));
        b.draw(canvas);
        canvas.restore();
    }

}
