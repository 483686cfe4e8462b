/*
 * Makes a FoldableListLayout appear endless by wrapping the given adapter in one that reports 5000
 * times its item count. Each wrapped position is mapped back to a real one by modulo. After
 * setAdapter, and after every data change, the layout jumps to the middle of the wrapped range so
 * it can fold both ways. getCurrentPosition and setCurrentPosition translate between real and
 * wrapped positions.
 */
package ru.valvonex.kids.view.foldingview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class LoopFoldView extends FoldableListLayout {
	private WrappedAdapter mWrappedAdapter;

	public LoopFoldView(Context context) {
		super(context);
	}

	public LoopFoldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoopFoldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getCurrentPosition() {
		final int currentPosition = super.getCurrentPosition();
		// Requires setAdapter to have been called, since mWrappedAdapter is created there.
		return mWrappedAdapter.toRealPosition(currentPosition);
	}

	public void setCurrentPosition(int position) {
		// Moves within the current loop by the real-position difference, e.g. with 4 items and
		// wrapped position 10002, real position 2, so setCurrentPosition(0) goes to 10002 + (0 -
		// 2) = 10000.
		final int newBasePosition = super.getCurrentPosition() + (position - (mWrappedAdapter.toRealPosition(super.getCurrentPosition())));
		super.setCurrentPosition(newBasePosition);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.mWrappedAdapter = new WrappedAdapter(adapter);
		super.setAdapter(mWrappedAdapter);
		// Centering needs the wrapped adapter already installed and assigned, because it reads the
		// current position through it.
		mWrappedAdapter.setInitialPosition();
	}

	private class WrappedAdapter extends BaseAdapter {
		private BaseAdapter mAdapter;

		/**
		 * a counter which simulates an adapter with a huge number of items
		 */
		private static final int LOOPS_COUNT = 5000;

		/**
		 * if base adapter is being changed then we need to set base (current) adapter position to some point in the middle.
		 * It can be done by Observer that listens it
		 */
		private DataSetObserver mDataSetObserver = new DataSetObserver() {
			// A change in the base adapter is forwarded to the wrapped adapter, which refreshes
			// the layout and re-centers.
			public void onChanged() {
				notifyDataSetChanged();
			}
		};

		/**
		 * @param adapter
		 *            - base adapter
		 */
		public WrappedAdapter(BaseAdapter adapter) {
			this.mAdapter = adapter;
			this.mAdapter.registerDataSetObserver(mDataSetObserver);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			setInitialPosition();
		}

		private void setInitialPosition() {
			// Skipped for an empty base adapter, where the modulo in toRealPosition would divide
			// by zero.
			if (mAdapter.getCount() > 0) {
				// Half the wrapped count is a multiple of the real count, e.g. 4 items gives
				// 20000, half 10000. Adding the real position r lands on 10000 + r, which maps
				// back to r, so re-centering keeps the visible item.
				LoopFoldView.super.setCurrentPosition(getCount() / 2 + LoopFoldView.this.getCurrentPosition());
			}
		}

		@Override
		public int getCount() {
			// For example, 4 items report 20000 positions.
			return mAdapter.getCount() * LOOPS_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(toRealPosition(position));
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(toRealPosition(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mAdapter.getView(toRealPosition(position), convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(toRealPosition(position));
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		public int toRealPosition(int position) {
			// Java's % keeps the sign of the dividend, so a negative position gives a negative
			// remainder, which the branch below shifts up by the count minus one.
			int mod = position % mAdapter.getCount();
			if (mod < 0) {
				mod += (mAdapter.getCount() - 1);
			}
			return mod;
		}
	}
}
