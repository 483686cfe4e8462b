/*
 * A ContentLine variant that holds at most four items but sizes them as for a five-slot row. Both
 * init and onLayout override the base versions, and onLayout always divides the width into five
 * slots. The four items therefore fill the first four slots and the fifth stays empty.
 */
package ru.valvonex.child.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import java.util.Vector;

import ru.valvonex.child.ui.views.PlayHelper;

@SuppressLint("ViewConstructor")
public class SelectionsLine extends ContentLine {
	public SelectionsLine(Context context, PlayHelper player) {
		super(context, player);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		gap = (r - l) / 5 - mItemWidth;		
		for (i = 0; i < mItems.size(); i++) {
			mItems.get(i).layout(gap / 2 + i*(mItemWidth + gap), 0, gap / 2 + i*(mItemWidth + gap) + mItemWidth, mItemHeight);
		}
	}
	
	@Override
	protected void init() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		mMaxCount = 4;
		mItemWidth = getItemWidth(getContext(), 5);
		// Uses the same 1.9 ratio as ContentLine.getHeight, applied to the five-slot width.
		mItemHeight = (int) (mItemWidth * 1.9f);
		
		setLayoutParams(new LayoutParams(metrics.widthPixels, mItemHeight));
		
		mItems =  new Vector<ContentItem>();
	}
}
