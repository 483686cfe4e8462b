/*
 * Builds a search screen laid out from a 1280x800 design scaled by screen width: a vertically
 * centred background, a title, a SearchBar, and a scrolling ContentGrid of ContentLine rows. A
 * placeholder text covers the same area as the scroll when there is nothing to show. setData
 * appends only the videos beyond those the grid already holds, filling rows up to
 * ContentLine.getMaxCount, or shows an empty-result message built from the search field's text.
 * init computes the scale and search-bar bounds, onSizeChanged computes the background's top and
 * bottom, and onLayout uses both.
 */
package ru.valvonex.child.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.controls.ContentGrid;
import ru.valvonex.child.ui.controls.ContentLine;
import ru.valvonex.child.ui.controls.SearchBar;
import ru.valvonex.child.utils.BitmapUtils;
import ru.valvonex.child.utils.FontUtil;

@SuppressLint("ViewConstructor")
public class SearchView extends FrameLayout {
	/**
	 * Widths and heights scale by mScale (screen width / 1280); the 800 height is used only for
	 * the background bitmap and its vertical centring.
	 */
	private static final int DISIGN_W = 1280, DISIGN_H = 800;
	private static final int TEXT_X = 550, TEXT_Y = 10, TEXT_H = 77;
	/**
	 * Search bar rectangle in design pixels; its left and right also bound the scroll area and the
	 * placeholder, and its bottom is where those two begin.
	 */
	private static final int SEARCH_L = 135, SEARCH_T = 105, SEARCH_R = 1227, SEARCH_B = 196;

	private ImageView mBg;
	private TextView mTitle;
	private TextView mEmptyContentView;
	private SearchBar mSearchBar;
	private ContentGrid mGrid;
	private ScrollView mScroll;
	private PlayHelper mPlayer;
	private float mScale;
	/**
	 * Last size seen by onSizeChanged, 0 until the first size pass; mHeight is the bottom edge for
	 * the scroll and the placeholder.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private int mBgTop, mBgBottom;
	private int mSearchLeft, mSearchTop, mSearchRight, mSearchBottom;
	/**
	 * Static and shared across instances; here only mBg uses it, and onLayout fixes its bounds
	 * regardless of the 10x10 size.
	 */
	private static FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);

	public SearchView(Context context, PlayHelper player) {
		super(context);
		mPlayer = player;
		init();
	}

	public SearchBar getBar() {
		return mSearchBar;
	}

	/**
	 * Shows the videos, or the empty_content message when the list is null or empty.
	 */
	public void setData(List<Video> video) {
		setData(video, false);
	}

	/**
	 * With forceDisplayEmptyContent set, the list is ignored and the placeholder shows
	 * empty_search_request formatted with the current search text; the grid is reset in every
	 * case.
	 */
	public void setData(List<Video> video, boolean forceDisplayEmptyContent) {
		mGrid.reset();
		//if emptyRequest then show emptyContent area on screen
		if(forceDisplayEmptyContent){
			mEmptyContentView.setText(
					getResources().getString(R.string.empty_search_request, mSearchBar.getField().getText().toString())
			);
			mEmptyContentView.setVisibility(VISIBLE);

		}else{
			if ((video != null) && (video.size() != 0)) {
				mEmptyContentView.setVisibility(GONE);

				// Scroll position is read before rows are added and restored afterwards, so
				// appending does not move the visible part of the list.
				int yOffs = mScroll.getScrollY();
				int perPage = ContentLine.getMaxCount(getContext());
				int from = 0;
				//calculate initial index from which elements should be added
				if(mGrid.size() > 0){
					//by default start indexing from (full lines + last line start index)
					from += (mGrid.size() - 1) * perPage;
					//increase start index to number of elements in the last line
					//(that line might be also full so this operation may increment into the next block!)
					from += mGrid.lastElement().size();
				}
				// With perPage 5 and a grid of 3 lines whose last holds 2, from = 2*5 + 2 = 12, so
				// videos 0..11 count as already shown and only indices from 12 are added; the list
				// must keep earlier items first.
				for (int i = from; i < video.size(); i++) {
					// A new ContentLine is started when the grid is empty or the last line already
					// holds perPage items, so every line but the last is full.
					if ((mGrid.size() == 0) || (mGrid.lastElement().size() == perPage)) {
						mGrid.add(new ContentLine(getContext(), mPlayer));
					}
					mGrid.lastElement().addItem(video.get(i));
				}
				mScroll.smoothScrollTo(0, yOffs);
			} else {
				// A null or empty list shows empty_content with the search text, over the same
				// area as the grid.
				mEmptyContentView.setText(
						getResources().getString(R.string.empty_content, mSearchBar.getField().getText().toString())
				);
				mEmptyContentView.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Releases the background bitmap, the bar and the grid, and detaches all children; the view is
	 * not usable afterwards.
	 */
	public void dispose() {
		mBg.setImageBitmap(null);
		mSearchBar.dispose();
		mGrid.dispose();
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Background spans the scaled design width and is offset vertically by mBgTop, so it may
		// extend above and below the view.
		mBg.layout(0, mBgTop, (int) (DISIGN_W * mScale), mBgBottom);
		mTitle.layout(0, (int) (TEXT_Y * mScale), (int) (DISIGN_W * mScale),
				(int) (TEXT_Y * mScale + TEXT_H * mScale));
		mSearchBar.layout(mSearchLeft, mSearchTop, mSearchRight, mSearchBottom);
		// Scroll and placeholder occupy the same rectangle, from the search bar's bottom to the
		// view's bottom; their visibility decides which one is seen.
		mScroll.layout(mSearchLeft, mSearchBottom, mSearchRight, mHeight);
		// make empty placeholder visible over full available screen space
		mEmptyContentView.layout(mSearchLeft, mSearchBottom, mSearchRight, mHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Recomputes only on a real change, and the int cast applies before halving: height 1080
		// at scale 1.5 gives 1080-1200=-120, top -60 and bottom 1140, centring the 800-high
		// design.
		if ((w != mWidth) || (h != mHeight)) {
			mWidth = w;
			mHeight = h;
			mBgTop = (int) (mHeight - mScale * DISIGN_H) / 2;
			mBgBottom = mBgTop + (int) (mScale * DISIGN_H);
		}
	}

	private void init() {
		final DisplayMetrics dispMetrics = getResources().getDisplayMetrics();
		final int screenWidth = dispMetrics.widthPixels;
		mScale = screenWidth / (float) DISIGN_W;
		// Title text is 80% of the title band height, converted from pixels to sp; scale 1.5 gives
		// 92.4px.
		final float textSize = TEXT_H * mScale * 0.8f / dispMetrics.scaledDensity;

		// Search-bar bounds are computed once here from the screen width and reused by onLayout
		// and by the scroll and placeholder sizes.
		mSearchLeft = (int) (SEARCH_L * mScale);
		mSearchTop = (int) (SEARCH_T * mScale);
		mSearchRight = (int) (SEARCH_R * mScale);
		mSearchBottom = (int) (SEARCH_B * mScale);
		// create bg
		mBg = new ImageView(getContext());
		mBg.setLayoutParams(params);
		mBg.setImageBitmap(BitmapUtils.readRes(getResources(), R.drawable.search_bg,
				(int) (DISIGN_W * mScale), (int) (DISIGN_H * mScale)));
		addView(mBg);
		// title
		mTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.genre_title_text,null);
		mTitle.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
		mTitle.setTextSize(textSize);
		mTitle.setPadding((int) (TEXT_X * mScale), 0, 0, 0);
		mTitle.setText(R.string.caption_search);
		addView(mTitle);
		// search bar
		mSearchBar = new SearchBar(getContext());
		addView(mSearchBar);

		// scroll
		mScroll = new ScrollView(getContext());
		// Scroll width matches the search bar; its position is set in onLayout.
		mScroll.setLayoutParams(new FrameLayout.LayoutParams(mSearchRight - mSearchLeft,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		addView(mScroll);

		// grid
		mGrid = new ContentGrid(getContext(), ContentLine.getHeight(getContext()));
		mGrid.setId(R.id.content_grid);
		mGrid.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mScroll.addView(mGrid);

		//empty local search response view
		mEmptyContentView = new TextView(getContext());
		mEmptyContentView.setLayoutParams(new FrameLayout.LayoutParams(mSearchRight - mSearchLeft,
			mHeight - mSearchBottom)
		);
		mEmptyContentView.setPadding(0, mSearchBottom, 0, 0);
		mEmptyContentView.setTextAppearance(getContext(), R.style.bigTitleStyle);
		mEmptyContentView.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
		// Half the title size, in sp like textSize.
		mEmptyContentView.setTextSize(textSize * 0.5f);
		mEmptyContentView.setGravity(Gravity.CENTER);
		mEmptyContentView.setText(R.string.empty_content);
		mEmptyContentView.setVisibility(GONE);
		addView(mEmptyContentView);
	}
}
