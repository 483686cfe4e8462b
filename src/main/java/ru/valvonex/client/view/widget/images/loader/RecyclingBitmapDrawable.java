/*
 * Lets a drawable's bitmap be freed early with Bitmap.recycle. Views report through setIsDisplayed
 * when they start or stop showing it, and ImageCache reports through setIsCached; each change runs
 * checkState, which recycles only when all the conditions of the class comment hold together.
 */
package ru.valvonex.client.view.widget.images.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Counts the views that show it and knows whether the memory cache holds it. Its bitmap is
 * recycled once it has been shown, no view shows it any more and the cache has dropped it.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int mDisplayRefCount = 0;
    private boolean mHasBeenDisplayed = false;
    private boolean mIsCached = false;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * @param isDisplayed true when a view starts showing this drawable, false when it stops.
     */
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                mDisplayRefCount++;
                // The first display is remembered, so a drawable that was cached and dropped
                // before any view showed it is not recycled.
                mHasBeenDisplayed = true;
            } else {
                mDisplayRefCount--;
            }
        }
        checkState();
    }

    /**
     * Called by {@link ImageCache} when it adds or drops this drawable.
     */
    void setIsCached(boolean isCached) {
        synchronized (this) {
            mIsCached = isCached;
        }
        checkState();
    }

    private synchronized void checkState() {
        final Bitmap bitmap = getBitmap();
        // The isRecycled check keeps a later qualifying change from recycling the bitmap a second
        // time.
        if (mDisplayRefCount <= 0 && mHasBeenDisplayed && !mIsCached && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
