/*
 * Lays out two children, the menu behind and the content above, and slides the content sideways
 * with a Scroller. showBehind and showAbove set the target state and start a slide of mOpen toward
 * the menu's width or 0; computeScroll then moves mOpen frame by frame and repositions both
 * children, and onLayout snaps mOpen to the target whenever no slide runs. Touches are taken only
 * on the visible strip of content while the menu shows.
 */
package ru.valvonex.framework.slidingmenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A menu behind the content: the content (above) slides aside to show the menu (behind), leaving
 * behindOffset pixels of itself in view, and a tap on that strip slides it back. The main menu
 * opens from the left, the context menu from the right. behindScrollScale is how far the menu
 * moves with the content: 0 keeps it still, 1 moves it alongside.
 */
public class SlidingMenu extends ViewGroup {

    /**
     * Slide duration in milliseconds.
     */
    private static final int DURATION = 250;

    private final boolean mLeft;
    private final Scroller mScroller;
    private View mViewAbove;
    private View mViewBehind;
    private int mBehindOffset;
    private float mBehindScrollScale;
    private boolean mBehindShowing;
    /**
     * How far the content has slid: 0 with the menu hidden, the menu's width with it shown.
     */
    private int mOpen;

    public SlidingMenu(Context context, boolean left) {
        super(context);
        mLeft = left;
        mScroller = new Scroller(context);
    }

    void setViewAbove(View view) {
        mViewAbove = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setViewBehind(View view, ViewGroup.LayoutParams params) {
        mViewBehind = view;
        view.setVisibility(INVISIBLE);
        // The menu goes under the content.
        addView(view, 0, params);
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        requestLayout();
    }

    public boolean isBehindShowing() {
        return mBehindShowing;
    }

    public void toggle() {
        if (mBehindShowing) {
            showAbove();
        } else {
            showBehind();
        }
    }

    public void showBehind() {
        mBehindShowing = true;
        // The target width is read now; if the view's size changes later, onLayout sets mOpen
        // again once no slide runs.
        slideTo(getBehindWidth());
    }

    public void showAbove() {
        mBehindShowing = false;
        slideTo(0);
    }

    private int getBehindWidth() {
        // Example: 720 px wide with a 120 px offset gives a 600 px menu; an offset wider than the
        // view gives 0.
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void slideTo(int open) {
        // Starting from the current mOpen lets a slide that reverses mid-way go on from where the
        // content is.
        mScroller.startScroll(mOpen, 0, open - mOpen, 0, DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScroll runs during drawing; invalidate asks for the next frame until the scroller
        // ends.
        if (mScroller.computeScrollOffset()) {
            mOpen = mScroller.getCurrX();
            positionChildren();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mViewAbove != null) {
            mViewAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
        if (mViewBehind != null) {
            mViewBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mScroller.isFinished()) {
            // While idle mOpen follows the state, so a size change with the menu shown keeps the
            // content at the new menu width.
            mOpen = mBehindShowing ? getBehindWidth() : 0;
        }
        positionChildren();
    }

    private void positionChildren() {
        int width = getWidth();
        int height = getHeight();
        int behindWidth = getBehindWidth();
        // The part of the menu still hidden, moved out by the scroll scale.
        int hiddenPart = (int) ((behindWidth - mOpen) * mBehindScrollScale);
        if (mViewAbove != null) {
            // The main menu's content moves right by mOpen, the context menu's content moves left.
            int left = mLeft ? mOpen : -mOpen;
            mViewAbove.layout(left, 0, left + width, height);
        }
        if (mViewBehind != null) {
            // Example on the left side with a 600 px menu, scale 0.5 and mOpen 200: hiddenPart is
            // (600 - 200) * 0.5 = 200, so the menu lies at -200..400 while the content starts at
            // 200. The right side mirrors this from width - 600 + 200.
            int left = mLeft ? -hiddenPart : width - behindWidth + hiddenPart;
            mViewBehind.layout(left, 0, left + behindWidth, height);
            // The menu stays hidden while closed, so that no tap through the content reaches it.
            mViewBehind.setVisibility(mOpen > 0 ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * True where the strip of content left in view lies while the menu shows.
     */
    private boolean isOnAbove(MotionEvent ev) {
        // Uses the content's current bounds, so during a slide it follows where the content really
        // is.
        return mBehindShowing && mViewAbove != null
                && ev.getX() >= mViewAbove.getLeft() && ev.getX() < mViewAbove.getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes the gesture away from the content's own views, so the whole strip
        // acts as one tap target.
        return isOnAbove(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isOnAbove(ev)) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only the lift closes the menu; the earlier events of the gesture are consumed so
            // nothing else gets them.
            showAbove();
        }
        return true;
    }
}
