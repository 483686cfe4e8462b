/*
 * Turns gestures into single-tap and double-tap callbacks on an optional OnDetectorListener. A tap
 * is reported as handled only when a listener is set.
 */
package ru.valvonex.kids.view.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DetectorListener extends GestureDetector.SimpleOnGestureListener {

    private OnDetectorListener mDetectorListener;

    public void setOnDetectorListener(OnDetectorListener listener) {
        mDetectorListener = listener;
    }

    /**
     * Consuming the down event makes onTouchEvent return true for it, so the caller keeps
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean result = false;
        if (mDetectorListener != null) {
            mDetectorListener.onDoubleTap();
            result = true;
        }
        return result;
    }

    /**
     * Fires only once no second tap follows, so a double tap does not also produce onSingleTap.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean result = false;
        if (mDetectorListener != null) {
            mDetectorListener.onSingleTap();
            result = true;
        }
        return result;
    }

    public interface OnDetectorListener {
        void onDoubleTap();
        void onSingleTap();
    }
}
