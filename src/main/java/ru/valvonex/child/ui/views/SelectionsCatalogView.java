/*
 * Shows the contents of one selection: a scaled background behind a vertical scroll area holding a
 * title, a grid of video lines and a loading spinner. Sizes come from the screen-width-to-1280
 * ratio set in init; onSizeChanged centres the background vertically, and onLayout places it and
 * the scroll view, which starts at a scaled left margin. setData appends videos in lines of four,
 * each a SelectionsLine sharing the PlayHelper passed to the constructor. dispose recycles the
 * background bitmap and releases the grid.
 */
package ru.valvonex.child.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.controls.ContentGrid;
import ru.valvonex.child.ui.controls.ContentLine;
import ru.valvonex.child.ui.controls.SelectionsLine;
import ru.valvonex.child.utils.BitmapUtils;
import ru.valvonex.child.utils.FontUtil;

/**
 * Каталог подборок
 */

@SuppressLint("ViewConstructor")
public class SelectionsCatalogView extends FrameLayout {
	
	protected static final int DISIGN_W = 1280;
	/**
	 * Design height; with mScale it fixes the background bitmap size and its vertical offset.
	 */
	protected static int DISIGN_H = 800;
	private static final int SCROLL_L = 160;
	private static final int TEXT_H = 77;
	private Bitmap mBgBitmap;
	private ImageView mBg;
	private float mScale;
	/**
	 * Shared placeholder params; the background's real bounds are set in onLayout.
	 */
	private static LayoutParams params = new LayoutParams(10, 10);
	private int mWidth = 0, mHeight = 0, mBgTop, mBgBottom, mScrollL;
	private ScrollView mScroll;
	private LinearLayout mHolder;
	private TextView mTitle;
	private ContentGrid mGrid;
	private PlayHelper mPlayer;
	private ProgressBar mLoader;
	
	
	public SelectionsCatalogView(Context context, PlayHelper playHelper) {
		super(context);
		mPlayer = playHelper;
		init();
	}
	
	
	/**
	 * GONE rather than INVISIBLE, so the spinner takes no space at the bottom of the holder.
	 */
	public void setLoading(boolean isLoading) {
			mLoader.setVisibility(isLoading? VISIBLE:GONE);
	}
	
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	
	/**
	 * Adds to the existing grid rather than replacing it, topping up the last line first. With a
	 * last line of 3 and 6 new videos: one fills that line, four go into a new line and the last
	 * one starts another. Null or empty adds nothing but still scrolls to the top.
	 */
	public void setData(List<Video> items) {
		int ITEMS_IN_LINE = 4; 
		int N = items != null? items.size(): 0;
		for(int i=0; i<N; i++) {
			if(mGrid.size() == 0 || mGrid.lastElement().size() == ITEMS_IN_LINE) {
				mGrid.add(new SelectionsLine(getContext(), mPlayer));
			}
			mGrid.lastElement().addItem(items.get(i));
		}
		mScroll.smoothScrollTo(0, 0);
	}
	
	
	public void dispose() {
    	// The bitmap is detached from the ImageView before recycle so the view no longer draws it.
    	mBg.setImageBitmap(null);
		if(null != mBgBitmap) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		mGrid.dispose();
		this.removeAllViews();
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Background and scroll view are both as wide as the scaled design width; the scroll view
		// runs the full height, from mScrollL to the right edge.
		mBg.layout(0, mBgTop, (int)(DISIGN_W *mScale), mBgBottom);
		mScroll.layout(mScrollL, 0, (int)(DISIGN_W *mScale), mHeight);
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Offsets are only recomputed when the size really changes.
		if(w != mWidth || h != mHeight) {
			mWidth = w;
			mHeight = h;
			int screenH = (int)(DISIGN_H * mScale);
			// Centres the background on the view height. At scale 1.5 the bitmap is 1200 px tall;
			// in a 1080 px view mBgTop = (1080 - 1200) / 2 = -60, so it overhangs 60 px at top and
			// bottom.
			mBgTop = (int)(mHeight - DISIGN_H * mScale)/2;
			mBgBottom = mBgTop + screenH;
		}
	}
	
	
	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScale = (float) dm.widthPixels/DISIGN_W;
		// Title text is 80% of a 77-design-pixel line, converted from pixels to sp.
		float textSize = TEXT_H * mScale * 0.8f / dm.scaledDensity;
		mScrollL = (int)(SCROLL_L * mScale);
		
    	mBg = new ImageView(getContext());
    	mBg.setLayoutParams(params);
    	// Decoded directly at the scaled screen size.
    	mBgBitmap = BitmapUtils.readRes(getResources(), R.drawable.selections_bg, (int)(DISIGN_W*mScale), (int)(DISIGN_H*mScale));
        mBg.setImageBitmap(mBgBitmap);
        addView(mBg);
        
        mScroll = new ScrollView(getContext());
        // Width matches the span onLayout gives it: scaled design width minus the left margin.
        mScroll.setLayoutParams(new LayoutParams((int)(DISIGN_W*mScale)-mScrollL, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mScroll);
         
        mHolder = new LinearLayout(getContext());
        mHolder.setOrientation(LinearLayout.VERTICAL);
        mHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        mHolder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mScroll.addView(mHolder);
        
		mTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.genre_title_text, null);
		mTitle.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
		mTitle.setTextSize(textSize);
		mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		mTitle.setPadding(0, 0, 0, 0);
		mHolder.addView(mTitle);
        
        mGrid = new ContentGrid(getContext(), ContentLine.getHeight(getContext()));
        mGrid.setId(R.id.content_grid);
        mGrid.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mHolder.addView(mGrid);
        
        mLoader = new ProgressBar(getContext());
		// Spinner side is 1/35 of screen width, 54 px on a 1920-pixel screen.
		mLoader.setLayoutParams(new LayoutParams(dm.widthPixels/35, dm.widthPixels/35));
		mLoader.setIndeterminate(true);
		mHolder.addView(mLoader);
	}
	
	
}
