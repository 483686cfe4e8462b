/*
 * Wraps the caller's adapter in HeaderAdapter, which puts one full row of cells per header before
 * the items. The click listener is rewrapped so positions shift back past those cells. The number
 * of leading cells is the header count times mColumns; onMeasure updates mColumns once GridView
 * knows its column count, then tells the adapter to recount. Add headers before setAdapter:
 * HeaderAdapter reads mHeaders live, but nothing notifies it when a header is added.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows above the items, each header as wide as the grid. The adapter and
 * the item click listener keep their own positions: headers are not counted and take no taps.
 */
public class HeaderGridView extends GridView {

    /**
     * One FrameLayout per header, in the order added; header i fills row i.
     */
    private final List<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
    private HeaderAdapter mHeaderAdapter;
    /** The column count the headers were laid out for. */
    private int mColumns = 1;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call before setAdapter.
     */
    public void addHeaderView(View view) {
        // The header's cell is stretched over the whole row.
        FrameLayout cell = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The grid's measured width less its padding, forced as an exact width, lets the
                // cell in the row's first column span every column.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        cell.addView(view);
        mHeaders.add(cell);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter clears the grid instead of being wrapped.
        mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Computed at click time, so it follows the current column count: with 2 headers
                // and 3 columns, 6 cells lead, and a tap at position 7 reaches the listener as
                // item 1.
                int headerCells = mHeaders.size() * mColumns;
                // Taps on header and filler cells are dropped.
                if (position >= headerCells) {
                    listener.onItemClick(parent, view, position - headerCells, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit the column count is known only now.
        int columns = Math.max(1, getNumColumns());
        if (columns != mColumns) {
            mColumns = columns;
            if (mHeaderAdapter != null) {
                // The count and every shifted position depend on mColumns, so the grid must
                // recount before its next layout.
                mHeaderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The items after a row per header: the header in the row's first cell, empty cells of the
     * header's height in the rest.
     */
    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Forwards the wrapped adapter's changes, so the grid refreshes as if it observed that
            // adapter directly.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int getHeaderCells() {
            return mHeaders.size() * mColumns;
        }

        @Override
        public int getCount() {
            return getHeaderCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header and filler cells have no item, and their id is -1.
            return position < getHeaderCells() ? null : mAdapter.getItem(position - getHeaderCells());
        }

        @Override
        public long getItemId(int position) {
            return position < getHeaderCells() ? -1 : mAdapter.getItemId(position - getHeaderCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any header means some cells are disabled.
            return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled cells take no focus or click; items keep their own enabled rule at the
            // shifted position.
            return position >= getHeaderCells() && mAdapter.isEnabled(position - getHeaderCells());
        }

        @Override
        public int getItemViewType(int position) {
            // The header-or-footer view type keeps these views out of the grid's recycler, so a
            // header cell is never handed to the wrapped adapter as convertView.
            return position < getHeaderCells() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getItemViewType(position - getHeaderCells());
        }

        @Override
        public int getViewTypeCount() {
            // Header cells need no type slot of their own, since their type is never recycled.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getHeaderCells()) {
                return mAdapter.getView(position - getHeaderCells(), convertView, parent);
            }
            // position / mColumns picks the header's row: with 3 columns, position 4 is in row 1,
            // and 4 % 3 is 1, so it gets a filler.
            final FrameLayout header = mHeaders.get(position / mColumns);
            if (position % mColumns == 0) {
                return header;
            }
            // Makes a new filler on each call; it takes the full cell width and the header's last
            // measured height, so the row stays as tall as the header.
            return new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
        }
    }
}
