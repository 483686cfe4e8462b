/*
 * Turns a stream of touch events into tap, horizontal-slide and vertical-slide callbacks.
 * onGestureDetect keeps an anchor point and a state (idle, tap or slide) for the current touch,
 * and posts a message to a Handler created on the constructing thread's looper. handleMessage
 * later turns each message into a listener call, so callbacks arrive after the event has been
 * processed.
 */
package ru.valvonex.child.ui;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

public class GestureDetect implements Handler.Callback {
	
	/*
	 * interface
	 */
	public GestureDetect(OnGestureListener mOnGestureListener) {
		mListener = mOnGestureListener;
		mHandler = new Handler((Handler.Callback) this);
	}
	public interface OnGestureListener {
		public void onTap();
		public void onHorizontalSlide(boolean isRight, int delta);
		public void onVerticalSlide(boolean isUp, int delta);
	}
	public void onGestureDetect(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch resets the state and the anchor, so a tap is reported only if no slide
			// or diagonal move happens before the finger lifts.
			action = GESTURE_ACTION_IDLE;
			lastX = event.getX();
			lastY = event.getY();
		}
		
		// The first event ever seen is only recorded, because mLastEvent is otherwise just checked
		// for null and is never cleared, so this early return happens once per instance.
		if (mLastEvent == null) {
			mLastEvent = event;
			return;
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (action == GESTURE_ACTION_IDLE) {
				action = GESTURE_ACTION_TAP;
				mHandler.sendEmptyMessage(ON_TAP_MESSAGE);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	    	int deltaX = (int) (event.getX() - lastX);
	    	int deltaY = (int) (event.getY() - lastY);
	    	int deltaXa = Math.abs(deltaX);
	    	int deltaYa = Math.abs(deltaY);

	    	// Deltas are measured from the anchor, which moves after each reported slide, so each
	    	// delta is the distance since the last callback. Example: dx = -30, dy = 4 gives a
	    	// left slide with arg1 0 and arg2 30. If either delta is exactly 15, no branch matches
	    	// and nothing changes.
	    	if (deltaXa > MIN_DELTA && deltaYa < MIN_DELTA) { // horizontal movement
	    		action = GESTURE_ACTION_SLIDE;
	    		lastX = event.getX();
	    		lastY = event.getY();
				mHandler.sendMessage(mHandler.obtainMessage(ON_H_SLIDE_MESSAGE,
					   (deltaX > 0) ? 1 : 0, deltaXa));
	    	} else if (deltaYa > MIN_DELTA && deltaXa < MIN_DELTA) {  // vertical movement
	    		action = GESTURE_ACTION_SLIDE;
	    		lastX = event.getX();
	    		lastY = event.getY();
				mHandler.sendMessage(mHandler.obtainMessage(ON_V_SLIDE_MESSAGE,
													(deltaY >= 0) ? 0 : 1, deltaYa));
	    	} else if (deltaXa > MIN_DELTA && deltaYa > MIN_DELTA) {  // too big x,y difference - diagonal movement (cancel gesture)
	    		// Diagonal movement cancels the tap without sending a callback or moving the
	    		// anchor.
	    		action = GESTURE_ACTION_SLIDE;
	    	}
		}
		
		mLastEvent = event;
	}
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case ON_TAP_MESSAGE:
				mListener.onTap();
				break;
			case ON_V_SLIDE_MESSAGE:
				mListener.onVerticalSlide(msg.arg1 == 1, msg.arg2);
				break;
			case ON_H_SLIDE_MESSAGE:
				mListener.onHorizontalSlide(msg.arg1 == 1, msg.arg2);
				break;
		}
		return false;
	}
	
	/*
	 * GESTURE DETECT STUFF
	 */
	protected final int ON_TAP_MESSAGE					= 1;
	protected final int ON_V_SLIDE_MESSAGE				= 2;
	protected final int ON_H_SLIDE_MESSAGE				= 3;
	
	private float lastX = 0, lastY = 0;
	private MotionEvent mLastEvent;
	private final int MIN_DELTA = 15;
	private final int GESTURE_ACTION_IDLE				= 0;
	private final int GESTURE_ACTION_TAP				= 1;
	private final int GESTURE_ACTION_SLIDE				= 2;

	private int action = GESTURE_ACTION_IDLE;
	
	/*
	 * objects
	 */
	private OnGestureListener mListener;
	private Handler mHandler;

}
