/*
 * Draws a fixed ring with a white arc on top, sized from the view's padded bounds on every draw.
 * spin and stopSpinning switch the mode. While spinning, each draw advances the arc and schedules
 * the next frame, so the animation runs only as long as the view keeps drawing.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: a ring with an arc over it. While spinning, a quarter arc runs round
 * the ring; otherwise the arc covers the given percent, clockwise from the top.
 */
public class ProgressWheel extends View {

    private static final int SPIN_STEP_DEGREES = 10;
    private static final int FRAME_DELAY_MILLIS = 30;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private boolean mSpinning = false;
    private int mProgressDegrees = 0;
    private int mSpinStart = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRimPaint.setStyle(Paint.Style.STROKE);
        // The rim is white at alpha 0x66 out of 0xFF, so it shows as a faint track under the bar.
        mRimPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setColor(Color.WHITE);
    }

    public void spin() {
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    /**
     * percent runs from 0 to 100.
     */
    public void setProgressPercent(int percent) {
        // Multiplying before dividing keeps precision: 50 gives 180 degrees, and 33 gives 11880 /
        // 100, which is 118.
        mProgressDegrees = percent * 360 / 100;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring is a tenth of the diameter thick and sits inside the padding.
        float stroke = Math.min(width, height) / 10f;
        // Taking the stroke off the diameter puts the stroke's outer edge on the shorter side: a
        // 100 by 100 view gets stroke 10 and radius 45, so the ring spans 40 to 50 from the
        // centre.
        float radius = (Math.min(width, height) - stroke) / 2;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        mBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        mRimPaint.setStrokeWidth(stroke);
        mBarPaint.setStrokeWidth(stroke);

        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
        if (mSpinning) {
            // Angle 0 is three o'clock and angles grow clockwise, so subtracting 90 starts the arc
            // at the top.
            canvas.drawArc(mBounds, mSpinStart - 90, 90, false, mBarPaint);
            // 10 degrees every 30 ms makes one turn in 36 frames, about 1.1 seconds.
            mSpinStart = (mSpinStart + SPIN_STEP_DEGREES) % 360;
            // Each frame posts the next; once mSpinning is false, no more are posted.
            postInvalidateDelayed(FRAME_DELAY_MILLIS);
        } else {
            canvas.drawArc(mBounds, -90, mProgressDegrees, false, mBarPaint);
        }
    }
}
