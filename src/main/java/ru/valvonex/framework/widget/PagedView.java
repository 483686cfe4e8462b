/*
 * Wraps a PagedAdapter in a ViewPager adapter and turns the pager's own page events into calls on
 * OnPagedViewChangeListener. setAdapter builds an inner PagerAdapter and a DataSetObserver. The
 * PagerAdapter asks the PagedAdapter for each page's view, passing back the last removed view of
 * the same type as convertView. The observer forwards the PagedAdapter's change notices to that
 * PagerAdapter. init installs one internal page-change listener on the superclass; it keeps the
 * current page and whether a drag is under way, and reports both to the listener given to
 * setOnPageChangeListener.
 */
package ru.valvonex.framework.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a PagedAdapter's views one page at a time; a swipe or a call moves to the next page.
 */
public class PagedView extends ViewPager {

    public interface OnPagedViewChangeListener {
        /** A finger has started to drag the pages. */
        void onStartTracking(PagedView pagedView);
        /** The finger has let go. */
        void onStopTracking(PagedView pagedView);
        /**
         * Called from onPageSelected with the page held before and the newly selected one; after
         * setAdapter, previousPage starts from 0.
         */
        void onPageChanged(PagedView pagedView, int previousPage, int newPage);
        /** The pages have come to rest on currentPage. */
        void onPageStated(PagedView pagedView, int currentPage);
    }

    private OnPagedViewChangeListener mOnPageChangeListener;
    /**
     * The last selected page, kept so onPageChanged can tell where the pager came from; setAdapter
     * resets it to 0.
     */
    private int mCurrentPage;
    /**
     * True from a drag start until the next state change, so onStopTracking follows only a
     * tracking that was started.
     */
    private boolean mTracking;
    private PagedAdapter mPagedAdapter;
    /**
     * The observer registered on mPagedAdapter, kept so the next setAdapter can unregister it from
     * the old adapter.
     */
    private DataSetObserver mDataSetObserver;

    public PagedView(Context context) {
        super(context);
        init();
    }

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This internal listener is the pager's only one; the public overload below takes an
        // OnPagedViewChangeListener and just stores it.
        super.setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int previousPage = mCurrentPage;
                mCurrentPage = position;
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageChanged(PagedView.this, previousPage, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // With no listener set, state changes are dropped before mTracking is touched.
                if (mOnPageChangeListener == null) {
                    return;
                }
                if (state == SCROLL_STATE_DRAGGING) {
                    mTracking = true;
                    mOnPageChangeListener.onStartTracking(PagedView.this);
                } else if (mTracking) {
                    mTracking = false;
                    mOnPageChangeListener.onStopTracking(PagedView.this);
                }
                if (state == SCROLL_STATE_IDLE) {
                    mOnPageChangeListener.onPageStated(PagedView.this, getCurrentItem());
                }
            }
        });
    }

    public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setAdapter(final PagedAdapter adapter) {
        mCurrentPage = 0;
        if (mPagedAdapter != null) {
            mPagedAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        final PagerAdapter pagerAdapter = new PagerAdapter() {
            /** One view a view type, kept from the last page that left. */
            private final SparseArray<View> mScrap = new SparseArray<View>();

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The scrap view of this type is offered as convertView and then dropped from
                // scrap whether or not the adapter reused it, so one view never serves two pages.
                int type = adapter.getItemViewType(position);
                View view = adapter.getView(position, mScrap.get(type), container);
                mScrap.remove(type);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // The removed page becomes the scrap for its type, replacing any view already kept
                // there.
                mScrap.put(adapter.getItemViewType(position), (View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager destroy and rebuild every page on
                // notifyDataSetChanged, so changed data always gets fresh views.
                return POSITION_NONE;
            }
        };
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                pagerAdapter.notifyDataSetChanged();
            }
        };
        mPagedAdapter = adapter;
        adapter.registerDataSetObserver(mDataSetObserver);
        super.setAdapter(pagerAdapter);
    }
}
