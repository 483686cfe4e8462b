/*
 * Sets the alpha of a given view from how far the list's first child has moved, and applies the
 * change later through the list's message queue. The y coordinate comes from the
 * ListItemScrollListener. onDestroy clears a flag so updates that are already queued are dropped.
 */
package ru.valvonex.kids.view.listfragment;

import android.view.View;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;

import ru.valvonex.framework.utils.L;

public class AlphaAnimation {

    /**
     * Volatile so that a clear made by onDestroy is seen by runnables that are still queued on the
     * list.
     */
    private volatile boolean alpaAnimationEnable = true;
    private final ListItemScrollListener mItemScrollListener;

    public AlphaAnimation(ListItemScrollListener itemScrollListener) {
        mItemScrollListener = itemScrollListener;
    }

    public void onDestroy(){
        alpaAnimationEnable = false;
    }

    public void setViewTransparency(final ListView recyclerView, final View view, int firstVisibleItem) {
        // Only positions 0 and 1 are handled. Position 1 always gives full alpha, and later
        // positions leave the last value in place.
        if(firstVisibleItem <=1) {
            float alpha = 1.0f;
            if (firstVisibleItem == 0) {
                final View item = recyclerView.getChildAt(0);
                if (item == null)
                    return;

                alpha = getAlpha(item);
            }

            L.d("Alpha: ", alpha);
            setShadowAlpha( recyclerView, view,alpha);
        }
    }

    private void setShadowAlpha(final ListView recyclerView, final View view, final float alpha) {
        recyclerView.post(new Runnable() {
            public void run() {
                if(alpaAnimationEnable)
                    ViewHelper.setAlpha(view,alpha);
            }
        });
    }


    private float getAlpha(final View view) {
        int y = mItemScrollListener.getItemViewCoordinateY(view);
        float height = view.getHeight();

        float alpha = 0;
        // Example: y 45 and height 100 give 0.45. y 95 gives 0.95, which is raised to 1. A y of 0
        // or less leaves 0.
        if (y > 0) {
            alpha = y / height;
            if (alpha > 0.9f) {
                alpha = 1.0f;
            }
        }
        return alpha;
    }

}
