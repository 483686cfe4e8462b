/*
 * Draws a row of dots scaled from a 1280-px-wide design, one per promo, with at most one marked
 * selected. init builds the dots, onMeasure sizes the view to fit them, and onLayout centers them.
 * The dots take no clicks; a touch down on the left half of the view asks the handler for the
 * previous promo and on the right half for the next. Selection is tracked only by index, so the
 * owner calls select as the promo changes.
 */
package ru.valvonex.child.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.Vector;

import ru.valvonex.child.R;

public class PromoIndicator extends FrameLayout implements View.OnTouchListener {
    public interface IndicatorHandler {
        void showNextPromo();
        void showPrevPromo();
    }
    
	private static final int DISIGN_W = 1280;	
    private static final int BTN_SIZE = 12;	
    private static final int GAP = 9;	
    private static final int CONTROL_SIZE = 8;
		
	/**
	 * One params object is shared by every dot; its 10x10 size plays no part in placement, which
	 * onLayout sets with explicit bounds.
	 */
	private static final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);
	
	private float mScale;
	private Vector<ImageButton> mButtons;
	private int mLength;
	private int mItemsWidth;
	/**
	 * -1 means nothing is selected; doSelect ignores out-of-range indexes, so passing -1 does
	 * nothing.
	 */
	private int mSelectedIndex = -1;
	private IndicatorHandler mHandler;
	private int mMiddleX = 0;
	
	private int mBtnSize;
	private int mGap;

	public PromoIndicator(Context c, int count, IndicatorHandler handler) {
		super(c);
		
		mLength = count;
	    mHandler = handler;
	   
		init();
	}

	/**
	 * For layouts: shows no dots until setDotCount.
	 */
	public PromoIndicator(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	/**
	 * Rebuilds the dots; the selected one stays selected, or else the first.
	 */
	public void setDotCount(int count) {
		removeAllViews();
		mLength = count;
		init();
		// init has replaced mButtons, so the stored index is applied again to the new, unselected
		// dots.
		select(Math.max(mSelectedIndex, 0));
	}
	
	public void select(int index) {
		// Clears the old dot before marking the new one; indexes outside 0..mLength-1 are ignored.
		doSelect(mSelectedIndex, false);
		mSelectedIndex = index;
		doSelect(mSelectedIndex, true);
	}

	/**
	 * Unless the layout sets the size, as wide as the dots and as high as one.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure measures the dots first; its result is then replaced by the dots' own
		// size.
		setMeasuredDimension(resolveSize(mItemsWidth, widthMeasureSpec), resolveSize(mBtnSize, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Saved so onTouch can split touches into left and right halves.
		mMiddleX = (right + left) / 2;
		
		// Centers the block of dots: a 200 px wide view with dots totalling 100 px gives marginX
		// 50.
		int marginX = (right - left - mItemsWidth) / 2;
		int marginY = (bottom - top - mBtnSize) / 2;
		
		for (int i = 0; i < mLength; i++) {
			mButtons.get(i).layout(marginX + i*(mBtnSize + mGap), marginY, marginX + i*(mBtnSize + mGap) + mBtnSize, marginY + mBtnSize);
		}
	}

	private void init() {
        // E.g. a 1920 px wide screen gives scale 1.5, 18 px dots and 13 px gaps (13.5 truncated);
        // with 5 dots the block is 5*18 + 4*13 = 142 px.
        mScale = getResources().getDisplayMetrics().widthPixels / (float)DISIGN_W;
        mBtnSize = (int) (BTN_SIZE * mScale);
        mGap = (int) (GAP * mScale);
		mItemsWidth = (mLength * mBtnSize) + (mLength - 1)*mGap;
		
		mButtons = new Vector<ImageButton>();

		for (int i = 0; i < mLength; i++) {
			ImageButton btn = new ImageButton(getContext());
			btn.setLayoutParams(params);
			// With the dots not clickable, touches fall through to the indicator's own listener.
			btn.setClickable(false);
			btn.setBackgroundResource(R.drawable.promo_radio_btn);
			mButtons.add(btn);
			addView(btn);
		}
		
		setClickable(true);
		setOnTouchListener(this);
	}
	
	private void doSelect(int index, boolean isSelected) {
		if (index >= 0 && index < mLength) {
			mButtons.get(index).setSelected(isSelected);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("PromoIndicator", "onTouch: " + event.getX() + ", " + mMiddleX);
		if (event.getAction() == MotionEvent.ACTION_DOWN && mHandler != null) {
		    if (event.getX() < mMiddleX) {
		        mHandler.showPrevPromo();
		    } else {
		        mHandler.showNextPromo();
		    }
		}
		
		// Consumes every event so the gesture stays with this view; only ACTION_DOWN changes the
		// promo, so one tap moves by one.
		return true;
	}
}
