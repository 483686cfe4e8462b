/*
 * Does its own scrolling: drags and flings only change mNextX and request a layout, and onLayout
 * does the work by dropping children that have left the view, adding new ones at either end from
 * the adapter, and shifting all children by the gap between the laid-out and the asked-for offset.
 * Children stay in adapter order between mLeftViewIndex and mRightViewIndex, with mDisplayOffset
 * the screen x of the first; mMaxX, the right end of scrolling, is learned only when the last item
 * is laid out. Data changes come through the adapter observer and are applied at the next layout.
 */
package ru.valvonex.framework.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays its adapter's views out in one row and scrolls them sideways by drag and
 * fling. A tap on an item goes to the OnItemClickListener. Views that scroll out are handed back
 * to the adapter as convertView of the same view type. The child program uses it as
 * ru.valvonex.child.ui.views.HorizontalListView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Told the visible items after each layout and the scroll state as it changes: 0 idle, 1 a
	 * finger drags the list, 2 a fling runs.
	 */
	public interface OnScrollListener {
		void onScroll(HorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
		void onScrollStateChanged(HorizontalListView view, int scrollState);
	}

	private ListAdapter mAdapter;
	/** Adapter positions just left of the first child and just right of the last one. */
	private int mLeftViewIndex = -1;
	/**
	 * At the start nothing is shown, so the next item to add on the right is position 0.
	 */
	private int mRightViewIndex = 0;
	/** Scroll offset of the content in pixels: the one laid out, and the one asked for. */
	private int mCurrentX;
	private int mNextX;
	/** Largest offset; unknown (MAX_VALUE) until the last item has been laid out. */
	private int mMaxX = Integer.MAX_VALUE;
	/** Screen x of the first child's left edge. */
	private int mDisplayOffset = 0;
	/**
	 * Set by the observer and handled once, in the next onLayout.
	 */
	private boolean mDataChanged = false;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Scrap views indexed by view type; recycle fills them and obtainView takes from them.
	 */
	private List<List<View>> mRecycled = new ArrayList<List<View>>();
	private OnScrollListener mOnScrollListener;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The scroll offset is kept; onLayout binds the views again from mLeftViewIndex.
			mDataChanged = true;
			updateEmptyView();
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data cannot be bound again, so the list returns to its start.
			reset();
			updateEmptyView();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling, so a touch catches the list where it is.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the finger's previous x minus its current x, so a drag to the left
				// is positive, raises the offset and shows later items.
				mNextX += (int) distanceX;
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling has negative velocityX but must
				// raise the offset; the range 0..mMaxX stops it at the ends, with MAX_VALUE while
				// the end is unknown.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				// The layout starts the loop at the end of onLayout, which keeps posting layouts
				// while the scroller runs.
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Children start at the position right after mLeftViewIndex: with
						// mLeftViewIndex 4, the child at i 2 is position 7.
						int position = mLeftViewIndex + 1 + i;
						// Rows the adapter disables, such as a loader row, take no taps.
						return mAdapter.isEnabled(position) && performItemClick(child, position, mAdapter.getItemId(position));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// reset also clears the scrap, so views made for the old adapter are never handed to the
		// new one.
		reset();
		updateEmptyView();
		requestLayout();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/**
	 * AdapterView shows the empty view only when it is set; this keeps it in step with the data.
	 */
	private void updateEmptyView() {
		if (getEmptyView() != null) {
			setEmptyView(getEmptyView());
		}
	}

	private void setScrollState(int state) {
		// Only real changes reach the listener.
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		mRecycled.clear();
		removeAllViewsInLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first; the gesture detector sees it too, and either one handling
		// it counts.
		boolean handled = super.dispatchTouchEvent(ev);
		handled = mGesture.onTouchEvent(ev) || handled;
		int action = ev.getAction();
		// A drag goes idle on lift unless a fling has started; a fling goes idle in onLayout once
		// the scroller ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		return handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// Bind the items again where they stand; the end of the list is found anew. The old views
			// are not reused: a position's view type may have changed with the data.
			removeAllViewsInLayout();
			mRightViewIndex = mLeftViewIndex + 1;
			mMaxX = Integer.MAX_VALUE;
			// If the data shrank so that no item is left from the first shown position on, the
			// list starts over at position 0.
			if (mRightViewIndex >= mAdapter.getCount()) {
				reset();
			}
			mDataChanged = false;
		}
		// Follows a running fling.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamps to the ends; mMaxX stays MAX_VALUE until the last item is found, so before that
		// only the left end clamps.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// dx is how far children move on screen, positive when scrolling back toward the start:
		// mCurrentX 100 and mNextX 130 give dx -30, moving every child 30 px left.
		int dx = mCurrentX - mNextX;
		// Removing before filling keeps the child list short and lets the removed views serve as
		// convertViews for the new ones.
		removeNonVisibleItems(dx);
		fillListRight(dx);
		if (mNextX > mMaxX) {
			// Scrolled past an end that was only just found.
			mNextX = mMaxX;
			dx = mCurrentX - mNextX;
			mScroller.forceFinished(true);
		}
		// The left fill uses the final dx, after the clamp to the newly found right end.
		fillListLeft(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, mLeftViewIndex + 1, getChildCount(), mAdapter.getCount());
		}

		if (!mScroller.isFinished()) {
			// Posting a layout each frame drives the fling, since the list has no computeScroll.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/** Screen x, before dx, of the last child's right edge. */
	private int rightEdge() {
		int edge = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			// Uses measured widths, since newly added children are measured but not laid out yet.
			edge += getChildAt(i).getMeasuredWidth();
		}
		return edge;
	}

	private void fillListRight(int dx) {
		int edge = rightEdge();
		// Adds while the right edge after the move falls short of the view's width: width 500,
		// edge 450 and dx -30 add one more item.
		while (edge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = obtainView(mRightViewIndex);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// The offset at which the last item's right edge meets the view's right side:
				// mCurrentX 100, edge 620 before the move and width 500 give mMaxX 220; a list
				// narrower than the view gives 0.
				mMaxX = Math.max(0, mCurrentX + edge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int dx) {
		int edge = mDisplayOffset;
		// mLeftViewIndex -1 means position 0 is already shown.
		while (edge + dx > 0 && mLeftViewIndex >= 0) {
			View child = obtainView(mLeftViewIndex);
			addAndMeasureChild(child, 0);
			edge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// mDisplayOffset moves left with each item put in front, so positionItems starts from
			// the new first child.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A child whose right edge would be at or left of 0 after the move goes; its width is
		// added to mDisplayOffset so the next child keeps its place.
		while (child != null && mDisplayOffset + child.getMeasuredWidth() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			recycle(mLeftViewIndex + 1, child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// A child whose left edge would be at or past the view's width after the move is removed
		// from the right end.
		while (child != null && rightEdge() - child.getMeasuredWidth() + dx >= getWidth()) {
			recycle(mRightViewIndex - 1, child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			// dx is added only here, after the adds and removals that were measured against the
			// old offset.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	private View obtainView(int position) {
		List<View> scrap = scrapFor(mAdapter.getItemViewType(position));
		// Takes the most recently recycled view of the same type; with none, null lets the adapter
		// make a new view.
		View convertView = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
		return mAdapter.getView(position, convertView, this);
	}

	private void recycle(int position, View child) {
		List<View> scrap = scrapFor(mAdapter.getItemViewType(position));
		if (scrap != null) {
			scrap.add(child);
		}
	}

	private List<View> scrapFor(int viewType) {
		// Adapter.IGNORE_ITEM_VIEW_TYPE (-1) and types out of range get no scrap, so such views
		// are never reused.
		if (viewType < 0 || viewType >= mAdapter.getViewTypeCount()) {
			return null;
		}
		while (mRecycled.size() <= viewType) {
			mRecycled.add(new ArrayList<View>());
		}
		return mRecycled.get(viewType);
	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// A child without layout params takes its own width and the list's full height.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// addViewInLayout adds the child without asking for another layout while this one runs.
		addViewInLayout(child, viewPos, params, true);
		// Width is exact when given in pixels, else at most the list's width; height is exact when
		// given or MATCH_PARENT, else at most the list's height.
		int width = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		int height = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(), params.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		child.measure(width, height);
	}
}
