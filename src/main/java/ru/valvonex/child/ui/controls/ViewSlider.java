/*
 * Horizontal pager that turns every view of a ListAdapter into a full-size page, with the pages
 * laid side by side. Drags reported by the GestureDetector scroll the content directly. A fling or
 * lifting the finger calls snapToScreen, which clamps the target, stores it in mNextScreen and
 * starts a Scroller animation. computeScroll advances that animation each frame and, once it ends,
 * commits mNextScreen to mCurrentScreen and tells the observer of a page change. The observer is
 * held through a WeakReference, so every callback first checks that it is still reachable.
 */
package ru.valvonex.child.ui.controls;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.lang.ref.WeakReference;

public class ViewSlider extends ViewGroup implements GestureDetector.OnGestureListener {

	public interface ViewSliderObserver {
		void handleScreenChange();
		void handleScreenClick();
		void handleTouchStart();
		void handleTouchFinish();
	}
	
	/**
	 * Marks that no snap is pending, so computeScroll has nothing to commit.
	 */
	private static final int INVALID_SCREEN = -1;
	
    private Scroller mScroller;
    private GestureDetector mGestures;

    private int mCurrentScreen;
    private int mNextScreen = INVALID_SCREEN;
    private int index;

    private ListAdapter mAdapter;
	private WeakReference<ViewSliderObserver> mObserver;
	
    public ViewSlider(Context context) {
        super(context);
        init();
    }

    /**
     * Builds every page at once, without view recycling; a null adapter simply leaves the slider
     * empty.
     */
    public void setAdapter(ListAdapter adapter) {
    	mAdapter = adapter;
    	removeAllViews();
    	
    	final int n = mAdapter == null ? 0 : mAdapter.getCount();
    	
    	for (index = 0; index < n; ++index) {
    	    addView(mAdapter.getView(index, null, ViewSlider.this));
    	}
    	requestLayout();
    }

    public void setObserver(ViewSliderObserver listener) {
    	mObserver = new WeakReference<ViewSliderObserver>(listener);
    }
    
    public void switchToNext() {
    	snapToScreen(mCurrentScreen + 1);
    }
    
    public void switchToPrev() {
    	snapToScreen(mCurrentScreen - 1);
    }
    
    public void switchTo(int num) {
    	snapToScreen(num);
    }
    
    public void dispose() {
        mAdapter = null;
    	removeAllViews();
    }
    
    private void init() {
        mScroller = new Scroller(getContext());
        mGestures = new GestureDetector(getContext(), this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes come from the specs whatever their mode, and each child gets the parent's specs
        // unchanged, so every page is as large as the slider.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;

        final int count = getChildCount();
        final int width = r - l; 

        // Page i sits at i*width, matching the offsets that snapping computes, only while no child
        // is GONE, because GONE children take no slot.
        for (index = 0; index < count; ++index) {
            final View child = getChildAt(index);
         
            if (child.getVisibility() != View.GONE) {
                final int childWidth = width;
                child.layout(childLeft, 0, childLeft+childWidth, b-t);
                childLeft += childWidth;
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
        	int nextScreen = mNextScreen;  
        	nextScreen = Math.max(0, Math.min(nextScreen, getChildCount() - 1));
            if (mCurrentScreen != nextScreen) {
            	mCurrentScreen = nextScreen;
            	if (mObserver != null && mObserver.get() != null) {
            		mObserver.get().handleScreenChange();
            	}
            }
            // Cleared even when the page did not change, so a later frame does not commit it
            // again.
            mNextScreen = INVALID_SCREEN;
        }
    }

    private void snapToDestination() {
        final int screenWidth = getWidth();
        // Rounds to the nearest page: with width 480, scrollX 300 gives (300+240)/480 = 1 and
        // scrollX 200 gives 440/480 = 0.
        final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
        snapToScreen(whichScreen);
    }

    private void snapToScreen(int whichScreen) {
        // Requests made while an animation runs are dropped, so the first snap of a gesture wins.
        if (mScroller.isFinished()) {
	        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
	
	        mNextScreen = whichScreen;
	        
	        final int newX = whichScreen * getWidth();
	        final int delta = newX - getScrollX();
	        
	        // Duration in ms equals the pixel distance capped at two widths: with width 480, delta
	        // 480 gives 480 ms and delta -1440 gives 960 ms.
	        int duration = Math.min(Math.abs(delta), getWidth() * 2); 
	        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
	        invalidate();
        }
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees the event first, so on lift a fling that starts a scroll takes
		// precedence over the position-based snap below.
		mGestures.onTouchEvent(event);
		
		if (event.getAction() == MotionEvent.ACTION_UP ||
		    event.getAction() == MotionEvent.ACTION_CANCEL) {
		    
		    snapToDestination();
			if (mObserver != null && mObserver.get() != null) {
				mObserver.get().handleTouchFinish();
			}
		}
       
        // Always consumes the event so the detector receives the whole gesture.
        return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		mScroller.isFinished();
		if (mObserver != null && mObserver.get() != null) {
			mObserver.get().handleTouchStart();
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.i("ViewSlider", "onFling " + velocityX);
        // Negative velocity means the finger moved left, which brings in the next page; zero
        // velocity leaves the choice to the snap on lift.
        if (velocityX < 0) {
        	snapToScreen(mCurrentScreen + 1);
        } else if (velocityX > 0) {
          snapToScreen(mCurrentScreen - 1);
        } 
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the movement since the previous scroll event and is positive when dragging
        // left, so the content follows the finger; it may pass the first or last page until the
        // snap on lift brings it back.
        scrollBy((int) distanceX, 0);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mObserver != null && mObserver.get() != null) {
			mObserver.get().handleScreenClick();
		}
		
		return true;
	}   
}
