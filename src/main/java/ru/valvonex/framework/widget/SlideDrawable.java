/*
 * Level-list drawable that holds one wrapped drawable at level 0 and shifts it sideways by a
 * fraction of its own width when drawn. Position and offset multiply together to give that
 * fraction. The shift direction follows the layout direction of the activity window's decor view,
 * and either setter redraws at once.
 */
package ru.valvonex.framework.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.view.ViewCompat;

/**
 * Special drawable that supports "sliding"
 */
public class SlideDrawable extends LevelListDrawable
        implements Drawable.Callback {
    private Activity mActivity;
    private final Rect mTmpRect = new Rect();
    private float mPosition;
    private float mOffset;

    public SlideDrawable(Activity activity, Drawable wrapped) {
        mActivity = activity;
        addLevel(0, 0, wrapped);
    }

    public void setPosition(float position) {
        mPosition = position;
        invalidateSelf();
    }

    public float getPosition() {
        return mPosition;
    }

    public void setOffset(float offset) {
        mOffset = offset;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        copyBounds(mTmpRect);
        canvas.save();

        boolean isRtl = ViewCompat.getLayoutDirection(mActivity.getWindow().getDecorView()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        final int xSign = isRtl ? -1 : 1;

        final int width = mTmpRect.width();
        // Shift is -offset × position × width, mirrored for RTL: width 200, offset 0.5 and
        // position 1 move the image 100 px left in LTR and 100 px right in RTL. The save and
        // restore keep the translation off later drawing.
        canvas.translate(xSign * width * -mOffset * mPosition, 0);
        super.draw(canvas);
        canvas.restore();
    }
}
