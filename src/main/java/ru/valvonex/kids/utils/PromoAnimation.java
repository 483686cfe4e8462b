/*
 * Shrinks a view about the centre of its bottom edge in proportion to how far its top has moved
 * above its parent's top. animate remembers the last view it was given, so animateToNormalSize
 * later resets that same view to scale 1 and does nothing before any animate call.
 */
package ru.valvonex.kids.utils;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class PromoAnimation {
    private View mAnimateView;

    public void animate(View view) {
        mAnimateView = view;
        scale(view, false);
    }

    public void animateToNormalSize() {
        if (mAnimateView != null) {
            scale(mAnimateView, true);
        }
    }


    private void scale(View view, boolean setToNormalSize) {
        if (view != null) {
            int scrollY = view.getTop();

            final int height = view.getMeasuredHeight();
            final int width = view.getMeasuredWidth();

            ViewHelper.setPivotX(view, width / 2.0f);
            ViewHelper.setPivotY(view, height);

            if (setToNormalSize) {
                ViewHelper.setScaleX(view, 1.0f);
                ViewHelper.setScaleY(view, 1.0f);
            } else if (scrollY <= 0) {
                // For example, a top of -50 with a height of 200 gives 1 - 50/200 = 0.75, and a
                // top of 0 gives 1.
                final float scale = (1.0f - (float) -scrollY / (float)height);

                ViewHelper.setScaleX(view, scale);
                ViewHelper.setScaleY(view, scale);
            } else {
                ViewHelper.setScaleX(view, 1.0f);
                ViewHelper.setScaleY(view, 1.0f);
            }
        }
    }
}
