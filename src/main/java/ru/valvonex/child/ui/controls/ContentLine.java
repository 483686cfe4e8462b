/*
 * Lays out one horizontal row of up to mMaxCount ContentItem views, each built from a Video and
 * sharing one PlayHelper. The constructor calls init(), which sizes the row from the screen width;
 * this must happen before any item is added. addItem refuses items past the cap, and show, hide
 * and dispose pass through to every item. The static getters let other code compute the same item
 * width and row height without building a row.
 */
package ru.valvonex.child.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import java.util.Vector;

import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.views.PlayHelper;

@SuppressLint("ViewConstructor")
public class ContentLine extends ViewGroup {
	private static final boolean AUTO_LINE_SIZE = false;
	
	protected Vector<ContentItem> mItems;

	protected int mMaxCount;
	protected int mItemWidth;
	protected int mItemHeight;
	
	protected int gap;
	protected int i;
	private PlayHelper mPlayer;
	private boolean shown = true;

	public ContentLine(Context context, PlayHelper player) {
		super(context);
		
		mPlayer = player;
		
		init();
	}
	
	/**
	 * Throws once the row already holds mMaxCount items; each accepted item is both tracked in
	 * mItems and attached as a child, so the two stay in step.
	 */
	public void addItem(Video content) throws IllegalArgumentException {
		if (mItems.size() < mMaxCount) {
			ContentItem item = new ContentItem(getContext(), mItemWidth, mItemHeight, content, mPlayer);
			mItems.add(item);
			
			addView(item);
		} else {
			throw new IllegalArgumentException("Cant add new content item to line");
		}		
	}
	
	public int size() {
		return mItems.size();
	}
	
	public void show() {
		// The shown flag starts true, so show() only acts after a hide(), and repeated calls do
		// nothing.
		if (!shown) {
			shown = true;
			
			for (ContentItem item : mItems) {
				item.show();
			}
		}
	}
	
	public void hide() {
		if (shown) {				    
			shown = false;
			
			for (ContentItem item : mItems) {
			    item.hide();			
			}
		}		
	}
	
	public void dispose() {
		// Each item is disposed before the list is cleared and the child views are detached.
		for (ContentItem item : mItems) {
			item.dispose();
		}
		
		mItems.clear();
		mPlayer = null;
		
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each item is centered in a slot of width/mMaxCount: with width 1000 and 5 slots the item
		// width is 160, so gap is 40, item 0 spans 20..180 and item 1 spans 220..380.
		gap = (r - l) / mMaxCount - mItemWidth;		
		for (i = 0; i < mItems.size(); i++) {
			mItems.get(i).layout(gap / 2 + i*(mItemWidth + gap), 0, gap / 2 + i*(mItemWidth + gap) + mItemWidth, mItemHeight);
		}
	}
	
	protected void init() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		mMaxCount = getMaxCount(getContext());
		mItemWidth = getItemWidth(getContext(), mMaxCount);
		mItemHeight = getHeight(getContext());
		
		setLayoutParams(new LayoutParams(metrics.widthPixels, mItemHeight));
				
		mItems =  new Vector<ContentItem>();
	}
	
	public static int getMaxCount(Context c) {
		return 5;
	}
	
	public static int getItemWidth(Context c, int maxCount) {
		// Splits 80% of the screen width evenly, leaving 20% for gaps; e.g. 1080 px over 5 items
		// gives 172 (172.8 truncated).
		return (int) (c.getResources().getDisplayMetrics().widthPixels * 0.8f / maxCount);
	}
	
	public static int getHeight(Context c) {
		int res;
		
		res = getItemWidth(c, getMaxCount(c));
		// Height is 1.9 times the item width, so 172 gives 326 (326.8 truncated).
		return (int) (res * 1.9f);
	}
}
