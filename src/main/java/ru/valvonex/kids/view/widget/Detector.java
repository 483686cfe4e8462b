/*
 * GestureDetector that records the view passed with each touch event, so a shared listener can ask
 * which view the latest event came from through getView.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class Detector extends GestureDetector {

    private View mView;

    public Detector(Context context, OnGestureListener listener) {
        super(context, listener);
    }

    public boolean onTouchEvent(View view, MotionEvent ev) {
        mView = view;
        return onTouchEvent(ev);
    }

    public View getView() {
        return mView;
    }
}
