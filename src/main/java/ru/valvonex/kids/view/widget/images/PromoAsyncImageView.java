/*
 * Draws the fetched bitmap center-cropped: it is scaled to cover the measured view and centered,
 * so the overflow is cut off on one axis. The height is the measured width times a ratio read from
 * layout attributes, 1 by default. Whenever the size or the drawable changes, configureBounds
 * rebuilds the scale-and-translate matrix that imageOnDraw applies before drawing the bitmap at
 * its origin.
 */
package ru.valvonex.kids.view.widget.images;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ru.valvonex.child.R;

public class PromoAsyncImageView extends AsyncImageViewLinear {

    private final static int DEFAULT_RATIO = 1;

    private Matrix mDrawMatrix;
    private float mRatio = DEFAULT_RATIO;

    public PromoAsyncImageView(Context context) {
        super(context);
        init(context, null);
    }

    public PromoAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PromoAsyncImageView);
            // The ratio is height over width, read from the first PromoAsyncImageView attribute;
            // without it the view is square.
            mRatio = a.getFloat(0, mRatio);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The matrix depends on the measured size, so it is recomputed after every size change.
        configureBounds();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        configureBounds();
    }

    @Override
    protected void imageOnDraw(Canvas canvas, Typeface fontCustomRobotoCondensed) {
        if (bitmap != null && !bitmap.isRecycled() && rectDest != null) {
            final int saveCount = canvas.getSaveCount();
            // The canvas state is saved and restored around the matrix so later drawing on this
            // canvas is not scaled or shifted.
            canvas.save();
            if (mDrawMatrix != null) {
                canvas.concat(mDrawMatrix);
            }
            // The bitmap is drawn at 0,0 and the matrix places it; rectDest is only checked, not
            // used for placement.
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    public void configureBounds() {
        // Nothing changes without a bitmap, so the previous matrix, or none, stays in effect.
        if (bitmap != null && rectDest != null) {
            mDrawMatrix = new Matrix();

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            float scale;
            float dx = 0;
            float dy = 0;

            int w_imageView = getMeasuredWidth();
            int h_imageView = getMeasuredHeight();

            // Cross-multiplying compares aspect ratios without division: a 200 by 100 bitmap in a
            // 100 by 100 view gives 20000 against 10000, so scale is 1 and dx is -50, cropping 50
            // pixels on each side.
            if (w * h_imageView > w_imageView * h) {
                scale = (float) h_imageView / (float) h;
                dx = (w_imageView - w * scale) * 0.5f;
            } else {
                // A bitmap narrower in proportion than the view is scaled to the view's width and
                // shifted vertically by half the overflow.
                scale = (float) w_imageView / (float) w;
                dy = (h_imageView - h * scale) * 0.5f;
            }

            mDrawMatrix.setScale(scale, scale);
            mDrawMatrix.postTranslate(dx, dy);

            image.invalidate();
        }
    }

    @Override
    protected void measureImage(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize with 0 returns the spec size only under EXACTLY; AT_MOST and UNSPECIFIED
        // give width 0, and then height 0.
        final int w = resolveSize(0, widthMeasureSpec);
        // Height is width times the ratio, e.g. 360 with ratio 1.5 gives 540.
        final int h = (int) (w * mRatio);

        final int widthSpec  = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        final int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        image.measure(widthSpec, heightSpec);
    }
}
