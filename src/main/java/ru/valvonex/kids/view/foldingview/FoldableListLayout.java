/*
 * Keeps a float scroll in degrees, from 0 to (count − 1) × 180, and derives everything else from
 * it. setScroll clamps the scroll and keeps as children only the one or two pages it spans. It
 * recycles the other pages one per view type and marks only the rounded page visible. dispatchDraw
 * draws halves of those pages rotated about the horizontal middle line with a Camera, and shades
 * them. A drag moves the scroll directly. A release, scrollToNext or setCurrentPosition hands the
 * scroll to a Scroller that runs along its x axis, and computeScroll feeds each frame back into
 * setScroll.
 */
package ru.valvonex.kids.view.foldingview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import ru.valvonex.kids.view.foldingview.shading.FoldShading;

/**
 * Shows an adapter's views one page at a time and turns them by folding over the middle line,
 * like the leaves of a flip board: the lower half of the page folds up, then the next page's upper
 * half comes down over it. A vertical drag turns the pages (a drag over the full height turns one),
 * a fling or a release settles on the nearest page. The page shown takes the taps.
 */
public class FoldableListLayout extends FrameLayout {

	/** A page turn is 180 degrees of folding: page n lies at n * 180. */
	private static final int PAGE_DEGREES = 180;
	/**
	 * The time for a full page turn; shorter turns get a share, e.g. the last 90 degrees take 300
	 * ms.
	 */
	private static final int PAGE_TURN_MILLIS = 600;

	private BaseAdapter mAdapter;
	/** The pages in view by position, with the view type each was made for. */
	private final SparseArray<View> mPages = new SparseArray<View>();
	/**
	 * The type each page in mPages was made with, read when the page goes to scrap so it is filed
	 * under that type.
	 */
	private final SparseIntArray mPageTypes = new SparseIntArray();
	/** A page that left, one a view type, handed back to the adapter as convertView. */
	private final SparseArray<View> mScrap = new SparseArray<View>();
	/**
	 * The current position in degrees: scroll / 180 is the page, and the remainder is how far the
	 * fold has gone; e.g. 450 is halfway from page 2 to page 3.
	 */
	private float mScroll;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	/**
	 * The scroll at the down event; a drag is measured from here, not added up move by move.
	 */
	private float mDownScroll;
	/**
	 * True once a gesture turns pages; from then on the children get no further events from it.
	 */
	private boolean mDragging;

	private final Camera mCamera = new Camera();
	private final Matrix mMatrix = new Matrix();
	private final Rect mUpperHalf = new Rect();
	private final Rect mLowerHalf = new Rect();
	private final FoldShading mShading = new SimpleFoldShading();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The pages are made again from the new data.
			for (int i = 0; i < mPages.size(); i++) {
				removeView(mPages.valueAt(i));
			}
			// With mPages empty, setScroll re-creates the one or two pages for the kept scroll,
			// clamped to the new count; the old views are not put into scrap.
			mPages.clear();
			setScroll(mScroll);
		}
	};

	public FoldableListLayout(Context context) {
		this(context, null);
	}

	public FoldableListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FoldableListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		// A null adapter throws here, so setAdapter needs a non-null one.
		mAdapter.registerDataSetObserver(mDataObserver);
		mScroller.forceFinished(true);
		mScroll = 0;
		// Scrap is cleared so views made by the old adapter are not offered to the new one.
		mScrap.clear();
		// Calling the observer directly removes the old pages and builds page 0 from the new
		// adapter.
		mDataObserver.onChanged();
	}

	public int getCurrentPosition() {
		return getShownPosition();
	}

	/**
	 * The position of the page shown, which subclasses do not remap.
	 */
	private int getShownPosition() {
		// Rounds to the nearest page, so past a 90-degree fold the next page counts as shown; e.g.
		// 260 gives page 1 and 280 gives page 2.
		return Math.round(mScroll / PAGE_DEGREES);
	}

	public void setCurrentPosition(int position) {
		mScroller.forceFinished(true);
		setScroll(position * PAGE_DEGREES);
	}

	/**
	 * Folds over to the next page, if there is one.
	 */
	public void scrollToNext() {
		turnTo(getShownPosition() + 1);
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private void turnTo(int position) {
		// Clamped into range; with no pages, count − 1 is −1 and the max makes it 0.
		position = Math.max(0, Math.min(position, getCount() - 1));
		int from = Math.round(mScroll);
		int to = position * PAGE_DEGREES;
		// The Scroller runs on x only, and the duration scales with the distance; e.g. from 200 to
		// 360 is 160 degrees, 600 × 160 / 180 = 533 ms.
		mScroller.startScroll(from, 0, to - from, 0, PAGE_TURN_MILLIS * Math.abs(to - from) / PAGE_DEGREES);
		// The redraw leads to computeScroll, which keeps the animation stepping.
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame's value goes through setScroll, which invalidates again, so the loop
			// lasts until the Scroller finishes.
			setScroll(mScroller.getCurrX());
		}
	}

	/**
	 * Moves to scroll, kept within the pages, and makes sure the pages it shows are in place.
	 */
	private void setScroll(float scroll) {
		int count = getCount();
		// With zero items the upper bound is −180, and the max makes the scroll 0.
		mScroll = Math.max(0, Math.min(scroll, (count - 1) * PAGE_DEGREES));
		int first = (int) Math.floor(mScroll / PAGE_DEGREES);
		// At an exact page, e.g. 360, only page 2 is needed; anywhere between, e.g. 400, pages 2
		// and 3 are.
		int last = mScroll > first * PAGE_DEGREES ? first + 1 : first;
		// Walks backwards because removeAt shifts the later entries.
		for (int i = mPages.size() - 1; i >= 0; i--) {
			int position = mPages.keyAt(i);
			if (position < first || position > last) {
				removeView(mPages.valueAt(i));
				// The leaving view becomes its type's scrap, replacing any view already kept for
				// that type.
				mScrap.put(mPageTypes.get(position), mPages.valueAt(i));
				mPages.removeAt(i);
			}
		}
		// position < count covers the zero-item case, where first is 0 but no page exists.
		for (int position = first; position <= last && position < count; position++) {
			if (mPages.get(position) == null) {
				int type = mAdapter.getItemViewType(position);
				View page = mAdapter.getView(position, mScrap.get(type), this);
				// Scrap for that type is emptied whether or not getView reused it, so a view is
				// never handed out twice.
				mScrap.remove(type);
				mPages.put(position, page);
				mPageTypes.put(position, type);
				addView(page);
			}
		}
		// Only the page shown takes taps; the other is drawn while it folds.
		int current = getShownPosition();
		for (int i = 0; i < mPages.size(); i++) {
			mPages.valueAt(i).setVisibility(mPages.keyAt(i) == current ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int first = (int) Math.floor(mScroll / PAGE_DEGREES);
		// How far the fold has gone past page first, from 0 to under 180; e.g. scroll 400 gives
		// first 2 and angle 40.
		float angle = mScroll - first * PAGE_DEGREES;
		View page = mPages.get(first);
		View next = mPages.get(first + 1);
		// With no page made yet, e.g. with no adapter, nothing is drawn.
		if (page == null) {
			return;
		}
		mUpperHalf.set(0, 0, getWidth(), getHeight() / 2);
		mLowerHalf.set(0, getHeight() / 2, getWidth(), getHeight());
		// At rest, or on the last page where there is no next one, the page is drawn flat in its
		// two halves.
		if (angle == 0 || next == null) {
			drawHalf(canvas, page, mUpperHalf, 0, Gravity.TOP);
			drawHalf(canvas, page, mLowerHalf, 0, Gravity.BOTTOM);
			return;
		}
		// The halves lying still: this page's upper one and the next page's lower one.
		drawHalf(canvas, page, mUpperHalf, 0, Gravity.TOP);
		drawHalf(canvas, next, mLowerHalf, 0, Gravity.BOTTOM);
		// The leaf turning: this page's lower half until it stands upright, then the next page's
		// upper half.
		if (angle < PAGE_DEGREES / 2) {
			// Below 90 degrees the turning leaf is this page's lower half, tilted by angle.
			drawHalf(canvas, page, mLowerHalf, angle, Gravity.BOTTOM);
		} else {
			// From 90 degrees on, the leaf is the next page's upper half, tilted by angle − 180;
			// e.g. 130 gives −50, and it comes down flat as angle nears 180.
			drawHalf(canvas, next, mUpperHalf, angle - PAGE_DEGREES, Gravity.TOP);
		}
	}

	/**
	 * Draws the part of page inside half, tilted by angle degrees about the middle line.
	 */
	private void drawHalf(Canvas canvas, View page, Rect half, float angle, int gravity) {
		// Paired with the restore at the end, so the rotation and the clip apply to this half
		// only.
		canvas.save();
		if (angle != 0) {
			mCamera.save();
			mCamera.rotateX(angle);
			mCamera.getMatrix(mMatrix);
			mCamera.restore();
			// The camera rotates about the origin; the two translations move the pivot to the
			// view's centre, which is on the middle line.
			mMatrix.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
			mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
			canvas.concat(mMatrix);
		}
		// The clip comes after the rotation, so the clip rectangle turns with the half.
		canvas.clipRect(half);
		mShading.onPreDraw(canvas, half, angle, gravity);
		canvas.save();
		// page.draw works in the page's own coordinates, so the canvas is moved to where the page
		// sits in this layout.
		canvas.translate(page.getLeft(), page.getTop());
		page.draw(canvas);
		canvas.restore();
		mShading.onPostDraw(canvas, half, angle, gravity);
		canvas.restore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDownScroll = mScroll;
			// A touch that catches a turning page takes it over.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
			mDragging = true;
		}
		// Returning true takes the gesture from the page; until the slop is passed, a tap still
		// reaches the page.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records the start point when a down arrives here directly, e.g. when no child
				// took it.
				onInterceptTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mDragging = true;
				}
				if (mDragging && getHeight() > 0) {
					// A drag over the full height turns 180 degrees, one page, and moving up
					// increases the scroll; e.g. on a 900 px view, 450 px up from scroll 0 gives
					// 90.
					setScroll(mDownScroll + (mDownY - ev.getY()) * PAGE_DEGREES / getHeight());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Velocity in pixels per second, the unit of the system fling threshold.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getYVelocity();
				// Without a fling, rounding picks the nearest page.
				int position = getShownPosition();
				if (mDragging && Math.abs(velocity) > mMinFlingVelocity) {
					// An upward fling goes on to the next page, a downward one back.
					int first = (int) Math.floor(mScroll / PAGE_DEGREES);
					// A negative velocity is upward on screen; e.g. at scroll 100 an upward fling
					// goes to page 1 and a downward one to page 0.
					position = velocity < 0 ? first + 1 : first;
				}
				turnTo(position);
				mDragging = false;
				// Recycled at the end of each gesture; the next event obtains a new tracker.
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
		}
		// Always true, so this layout receives the rest of every gesture that reaches it.
		return true;
	}

	/**
	 * Darkens a turning half the more it stands up, as it turns away from the light.
	 */
	private static class SimpleFoldShading implements FoldShading {

		/**
		 * The alpha at 90 degrees, scaled by |angle| / 90; e.g. 45 degrees gives 80. The angles
		 * passed in never exceed 90 in size, so 160 is the most.
		 */
		private static final int MAX_SHADOW_ALPHA = 160;
		private final Paint mPaint = new Paint();

		@Override
		public void onPreDraw(Canvas canvas, Rect rect, float angle, int gravity) {
		}

		@Override
		public void onPostDraw(Canvas canvas, Rect rect, float angle, int gravity) {
			if (angle != 0) {
				// Drawn after the page, so the shadow lies over it; a flat half, at angle 0, gets
				// none.
				mPaint.setColor(Color.argb((int) (MAX_SHADOW_ALPHA * Math.abs(angle) / 90), 0, 0, 0));
				canvas.drawRect(rect, mPaint);
			}
		}
	}
}
