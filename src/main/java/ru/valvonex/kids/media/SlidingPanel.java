/*
 * Vertical panel with two handle tabs, related and other episodes, above a content area that
 * slides up or down. A tab click sets the content type and then opens, switches or closes the
 * panel. Type changes, openings and closings go to optional listeners. Tab highlighting follows
 * the type only while the panel is open.
 */
package ru.valvonex.kids.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.valvonex.child.R;

public class SlidingPanel extends LinearLayout implements View.OnClickListener {
	/**
	 * setHandleBtnVisible treats any value other than CONTENT_RELATED as the other-episodes tab.
	 */
	public static final int CONTENT_RELATED = 0;
   public static final int CONTENT_OTHER_EPISODES = 1;

   public interface OnPanelClosedListener {
		public void onPanelClosed();
	}
	public interface OnPanelOpenedListener {
		public void onPanelOpened();
	}
	public interface OnPanelTypeChangedListener {
		public void onPanelTypeChanged(int type);
	}
	private View mOtherEpisodesHandleBtn;
	private TextView mRelatedHandleBtn;
	private View mHandleView;
	private View mContentView;
	private OnPanelTypeChangedListener mOnPanelTypeChangedListener;
	private OnPanelClosedListener mOnPanelClosedListener;
	private OnPanelOpenedListener mOnPanelOpenedListener;
	private int mContentType = CONTENT_RELATED;
	private boolean mOpened = false;
	/**
	 * Applied to the related tab only in onFinishInflate, so setSlidingPanelText has to run before
	 * inflation finishes to take effect.
	 */
	private int mPanelTextResId = R.string.related;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(LinearLayout.VERTICAL);
		// Children are looked up here because they exist only after inflation; all four ids must
		// be present in the layout or the calls below fail.
		mHandleView = findViewById(R.id.slide_handle);
		mContentView = findViewById(R.id.slide_content);
		mOtherEpisodesHandleBtn = findViewById(R.id.slide_handle_other_episodes);
		mRelatedHandleBtn = (TextView) findViewById(R.id.slide_handle_related);
		mRelatedHandleBtn.setText(mPanelTextResId);
		mOtherEpisodesHandleBtn.setOnClickListener(this);
		mRelatedHandleBtn.setOnClickListener(this);
		// The panel always starts closed with its content gone, whatever state the layout
		// declares.
		mOpened = false;
		mContentView.setVisibility(View.GONE);
		updateView();
	}

	/**
	 * While closed, neither tab is highlighted; while open, only the tab matching the current type
	 * is.
	 */
	private void updateView() {
		if (mOpened) {
			final int type = getContentType();
			mOtherEpisodesHandleBtn.setSelected(type == CONTENT_OTHER_EPISODES);
			mRelatedHandleBtn.setSelected(type == CONTENT_RELATED);
		} else {
			mOtherEpisodesHandleBtn.setSelected(false);
			mRelatedHandleBtn.setSelected(false);
		}
	}

	public void setOnPanelChangedListener(OnPanelTypeChangedListener listener){
		mOnPanelTypeChangedListener = listener;
	}
	public void setOnPanelClosedListener(OnPanelClosedListener listener ) {
		mOnPanelClosedListener = listener;
	}
	public void setOnPanelOpenedListener(OnPanelOpenedListener listener ) {
		mOnPanelOpenedListener = listener;
	}

	public void setHandleBtnVisible(int type, boolean visible) {
		final View btn = (type == CONTENT_RELATED ? mRelatedHandleBtn : mOtherEpisodesHandleBtn);
		// INVISIBLE keeps the button's space in the layout, so the other tab does not shift.
		btn.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setContentType(int type){
		// The listener fires only on a real change, before the tabs are restyled.
		if(type != mContentType) {
			mContentType = type;
			if(mOnPanelTypeChangedListener!=null) {
				mOnPanelTypeChangedListener.onPanelTypeChanged(mContentType);
			}
			updateView();
		}
	}
	public int getContentType(){
		return mContentType;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.slide_handle_related:
				handleClick(CONTENT_RELATED);
				break;
			case R.id.slide_handle_other_episodes:
				handleClick(CONTENT_OTHER_EPISODES);
				break;
		}
	}

	/**
	 * Tapping the same tab while open closes the panel, tapping the other tab while open only
	 * switches content, and tapping any tab while closed opens it. Example: with the panel open on
	 * related, tapping other episodes sets the type to 1 and the panel stays open.
	 */
	private void handleClick(int type) {
		int lasType = mContentType;
		setContentType(type);
		if(mOpened && lasType == type){
			animateClose();
		} else if (!mOpened){
			animateOpen();
		}
	}

	public void animateOpen(){
		if(!mOpened){
			mOpened = true;
			mContentView.setVisibility(View.VISIBLE);
			// Height is read in a pre-draw callback because the content has just become visible
			// and is measured only in the next layout pass. The listener removes itself so it runs
			// once, then slides the panel from one content height lower up to 0.
			final ViewTreeObserver observer = getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					observer.removeOnPreDrawListener(this);
					int height = mContentView.getMeasuredHeight();
					TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
					animation.setDuration(ANIMATION_DURATION);
					animation.setInterpolator(new DecelerateInterpolator());
					startAnimation(animation);
					updateView();
					if(mOnPanelOpenedListener!=null) {
						mOnPanelOpenedListener.onPanelOpened();
					}
					return true;
				}
			});
		}
	}

	public void animateClose(){
		if(mOpened){
			mOpened  = false;
			int height = mContentView.getMeasuredHeight();
			final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, height);
			animation.setDuration(ANIMATION_DURATION);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setFillEnabled(true);
			animation.setFillBefore(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Content is hidden only after the slide ends, so it stays visible while
					// moving down.
					mContentView.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			startAnimation(animation);
			updateView();
			// The closed listener is called at once, while the slide is still running.
			if(mOnPanelClosedListener!=null) {
				mOnPanelClosedListener.onPanelClosed();
			}
		}
	}

	public boolean isOpened() {
		return mOpened;
	}

	public static final int ANIMATION_DURATION = 200;

   public void setSlidingPanelText(int resid) {
      mPanelTextResId = resid;
   }
}
