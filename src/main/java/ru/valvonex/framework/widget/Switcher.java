/*
 * Abstract two-state switch layout that paints a bitmap named by the subclass behind its children
 * and slides it with the finger. Touch events record the latest x and enter touch mode on down.
 * Release or cancel sets the checked state from the half of the width where the finger ended, then
 * tells the listener. draw places the bitmap either following the finger or snapped to the left or
 * right edge.
 */
package ru.valvonex.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public abstract class Switcher extends LinearLayout {

    private CompoundButton.OnCheckedChangeListener changeListener = null;
    private Paint paint = new Paint();
    private boolean isSelected = false;
    private Bitmap bitmap;
    private boolean isTouchMode = false;
    private float lastX = 0;

    public Switcher(Context context) {
        super(context);
        init(context);
    }

    public Switcher(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public void setChecked(boolean isChecked) {
        this.isSelected = isChecked;
        invalidate();
    }

    public boolean getCheckedState() {
        return isSelected;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.changeListener = listener;
    }

    public abstract int getRes();

    public void init(final Context ctx) {
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean result;
        // A cancel event keeps the previously recorded x, so the release decision uses the last
        // real finger position.
        lastX = event.getAction() == MotionEvent.ACTION_CANCEL ? lastX : event.getX();

        // ACTION_DOWN has no break and falls through to default, so it enters touch mode and also
        // returns true to keep receiving the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchMode = true;
            default:
                result = true;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Checked when the finger ended past the middle: width 200 gives a threshold of
                // 100, so x 120 checks and x 80 unchecks.
                isSelected = lastX > getWidth() / 2;
                // The listener receives null as its button argument because this view is a
                // LinearLayout, not a CompoundButton.
                if (changeListener != null) changeListener.onCheckedChanged(null, isSelected);
                invalidate();
                isTouchMode = false;
                result = false;
        }
        return result;
    }

    @Override
    public void draw(final Canvas canvas) {
        // The bitmap is fetched from getRes() once and fetched again only after it was recycled.
        // The resource must be a BitmapDrawable for the cast to hold.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = ((BitmapDrawable) getContext().getResources().getDrawable(getRes())).getBitmap();
        }

        if (isTouchMode) {
            if (lastX < 0)
                canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth(), 0, paint);
            else if (lastX > bitmap.getWidth() - getWidth())
                canvas.drawBitmap(bitmap, 0, 0, paint);
            else
                canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth() + lastX, 0, paint);
        } else {
            if (isSelected) canvas.drawBitmap(bitmap, 0, 0, paint);
            else
                canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth(), 0, paint);

        }
        super.draw(canvas);
    }

}
