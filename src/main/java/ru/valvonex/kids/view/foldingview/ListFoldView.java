/*
 * Works as a looping fold view that keeps its parent from taking over a gesture. On touch down it
 * asks the parent not to intercept touch events. On up or cancel it lets the parent intercept
 * again. Whether this view itself intercepts is still decided by the superclass.
 */
package ru.valvonex.kids.view.foldingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ListFoldView extends LoopFoldView {
	public ListFoldView(Context context) {
		super(context);
	}

	public ListFoldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListFoldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}else if(ev.getAction() == MotionEvent.ACTION_CANCEL){
			this.getParent().requestDisallowInterceptTouchEvent(false);
		}else if(ev.getAction() == MotionEvent.ACTION_UP){
			this.getParent().requestDisallowInterceptTouchEvent(false);
		}
		// The disallow request only affects ancestors; this view's own interception is left to the
		// superclass.
		return super.onInterceptTouchEvent(ev);
	}
}
