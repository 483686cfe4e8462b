package ru.valvonex.kids.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import ru.valvonex.kids.utils.BuildConfiguration;
import ru.valvonex.kids.view.listfragment.AlphaAnimation;
import ru.valvonex.kids.view.listfragment.ListItemScrollListener;
import ru.valvonex.kids.view.widget.ListItemAdapter;

/**
 * class that extends {@link MainFragment} with ListView
 */
public abstract class MainListFragment extends MainFragment implements ListItemScrollListener {

	/**ListView with content in MainFragment*/
	protected ListView mListView;
	
	/**Flag means shadow view is enable*/
	private boolean topPanelShadowEnable = false;
	/**Flag means listview is scrolling*/
	private boolean isListViewScrolling = false;
	/**listview scroll state*/
	private int mScrollState = -1;
	/**listview item position that we animate*/
	private int mAnimateListeViewPosition = 0;
	/**Fading shadow anim in the top panel container*/
	protected AlphaAnimation mAlphaAnimation;
	/**adapter with scrolling state*/
	protected ScrollStateAdapter mScrollStateAdapter;
	
	/**
	 * Both objects must exist before the list delivers scroll callbacks, because onScroll and
	 * onDestroy use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mScrollStateAdapter = new ScrollStateAdapter();
		
		mAlphaAnimation = new AlphaAnimation(this);
	}
	
	public static interface onScrollStateListener {
		/**notify about user scroll up*/
        public void onScrollUp();
        /**notify about user scroll down*/
        public void onScrollDown();
    }
	
	/**
	 * Releases the animation and resets the shadow flag before the base class tears down.
	 */
	@Override
	public void onDestroy() {
		mAlphaAnimation.onDestroy();
		topPanelShadowEnable = false;
		super.onDestroy();
	}
	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Shadow and item animation update only while the shadow is enabled or no touch scroll is
		// in progress. A fling leaves the flag as the preceding touch set it.
		if (topPanelShadowEnable || !isListViewScrolling) {
			setTopPanelShadowViewTransparency(firstVisibleItem);
			if(BuildConfiguration.showPromoAnimation) {
				// Items are animated only on callbacks where the first visible position did not
				// change.
				boolean isDetectScroll = detectScroll(view, firstVisibleItem);
				if(!isDetectScroll) {
					animateItems(view, firstVisibleItem, visibleItemCount);
				}
			}
		}
    }
    /**
     * return position Y (offset) in {@link ListView} of {@link View}
     * @param v {@link View} which coordinate needs to be detected
     */
    @Override
    public int getItemViewCoordinateY(View v) {
    	// Returns the negated distance from the list's top to the view's top. For example, list at
    	// y=200 and view at y=150 gives 50, so a positive value means the view's top is above the
    	// list's top.
    	int[] locationOnScreenLV = new int[2];
        // Get listview location on screen
    	mListView.getLocationOnScreen(locationOnScreenLV);
    	
    	int[] locationOnScreen = new int[2];
        // Get the location on screen
        v.getLocationOnScreen(locationOnScreen);
        
        int locationY = locationOnScreen[1] - locationOnScreenLV[1];
        locationY = locationY * -1;
        return locationY;
    }
    
    /**
     * {@link ListView} item changed
     * @param isScrolledUp if true user scrolled up list else scrolled down list.
     */
    @Override
    public void itemChanged(boolean isScrolledUp) { }
    
    /**top position of listview item in previous time*/
    private int oldFirstVisibleItem;
    
    /**
     * detect scroll in listview
     * @return if true scrolling else - not
     */
    private boolean detectScroll(AbsListView view, int firstVisibleItem) {
    	// oldFirstVisibleItem starts at 0, so a first callback at position 0 counts as no scroll.
    	// Only an upward scroll calls itemChanged.
    	boolean isDetectScroll = false;
    	if (firstVisibleItem < oldFirstVisibleItem) {
	    		isDetectScroll = true;
	    		mScrollStateAdapter.onScrollUp();
	    		itemChanged(true);
	    }  else if (firstVisibleItem > oldFirstVisibleItem) {
	    		isDetectScroll = true;
	    		mScrollStateAdapter.onScrollDown();
    	}
        oldFirstVisibleItem = firstVisibleItem;
        return isDetectScroll;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	super.onScrollStateChanged(view, scrollState);
    	// A fling records only the state and leaves isListViewScrolling as it was.
    	switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			isListViewScrolling = false;
			mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			
			isListViewScrolling = true;
			mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			break;
			
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
			break;
		}
    }
    
    /**
	 * Listener that listens user's scrolling actions
	 */
	protected class ScrollStateAdapter implements onScrollStateListener {
		
		/**
		 * Holds the last detected direction. It reads false (down) until the first scroll is seen.
		 */
		private boolean isScrolledUp = false;
		
        @Override
        public void onScrollUp() {
        		isScrolledUp = true;
        }
        
        @Override
        public void onScrollDown() {
	        	isScrolledUp = false;
        }
        
        public boolean isScrolledUp() {
        	return isScrolledUp;
        }
	}
	
	/**
	 * Adapter position of the item to animate. Defaults to 0.
	 */
	protected void setAnimateListViewPosition(int animateListeViewPosition) {
		this.mAnimateListeViewPosition = animateListeViewPosition;
	}
	
	private void animateItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
		View topVisibleView = mListView.getChildAt(0);
		if (topVisibleView != null) {
			int itemCount = view.getChildCount();
			if (itemCount != 0) {
				// The upper bound is one past the last visible row. For example, first=3, count=4,
				// position=7 gives child index 4, where getChildAt returns null, hence the null
				// check below.
				if ((firstVisibleItem <= mAnimateListeViewPosition) && (mAnimateListeViewPosition <= firstVisibleItem + visibleItemCount)) {
					View animateView = view.getChildAt(mAnimateListeViewPosition - firstVisibleItem);
					if (animateView != null) {
						ListItemAdapter adapter = (ListItemAdapter) mListView.getAdapter();
						// The item passed along is the one at the first visible position.
						IListItem item = adapter.getItem(firstVisibleItem);
					
						int locationY = getItemViewCoordinateY(topVisibleView);
				        boolean setToNormalSize = false;
				        
						// Normal size is requested only during a fling while the top child is not
						// aligned with the list's top.
						if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							if (locationY != 0) {
								setToNormalSize = true;
							}
				        }
						
						animateTopVisibleListViewItem(animateView, item, setToNormalSize);
					
						}
				}
			}
		}
	}
	
	/**
	 * No-op hook for subclasses.
	 */
	public void animateTopVisibleListViewItem(View v, IListItem item, boolean setToNormalSize) {
	}
	
	public void setTopPanelShadowEnable() {
		topPanelShadowEnable = true;
	}
	
	public void setTopPanelShadowDisable() {
		topPanelShadowEnable = false;
	}
	/**
	 * set transparency for top panel shadow view depending on the first visible ListView item
	 * @param firstItem - position of the first visible ListView item.
	 */
	private void setTopPanelShadowViewTransparency(int firstItem) {
		// Only first positions 0 and 1 adjust the shadow. Past that, the shadow keeps its last
		// transparency.
		if (mListView != null &&
				getView() != null && firstItem<=1) {
			mAlphaAnimation.setViewTransparency(mListView, getTopPanelShadowView(getView()), firstItem);
		}
	}
}
