/*
 * Shows and hides a splash view whose progress bar slides a loader image across the screen. In
 * TOUCH mode a tap on the splash hides it; in TIMER mode taps are ignored and showStartScreen
 * schedules hiding after STARTSCREEN_SHOW_TIME. Hiding stops the animation, logs the main screen
 * and notifies the optional listener. onDestroy must be called so that a pending timer is dropped.
 */
package ru.valvonex.kids.view.widget;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;

import ru.valvonex.child.R;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.model.GAHelperKids;

public class StartScreenContoller implements OnClickListener {
	public enum Mode {
		TOUCH, TIMER
	}

	private int ANIMATION_REPEAT_COUNT = 100;
	/**
	 * Static and overwritten by initAnimation in each constructor, so it holds half the animation
	 * length computed by the latest controller.
	 */
	public static int STARTSCREEN_SHOW_TIME = 5000;

	private View mStartscreen;
	private ProgressBar mProgressBar;
	private StartScreenLoadListener mStartScreenLoadListener;
	private TranslateAnimation mAnimation;
	private Mode mMode;

	private Runnable startScreenTimer = new Runnable() {
		@Override
		public void run() {
			hideStartScreen();
		}
	};
	
	public StartScreenContoller(Activity activity, Mode mode) {
		mStartscreen = activity.findViewById(R.id.startscreen);
		mStartscreen.setOnClickListener(this);
		mProgressBar = (ProgressBar) mStartscreen.findViewById(R.id.progress_bar);
		mMode = mode;
		initAnimation(activity);
	}
	
	@Override
	public void onClick(View v) {
		if (mMode != Mode.TIMER) {
			switch (v.getId()) {
			case R.id.startscreen:
				hideStartScreen();
				break;
			default:
				break;
			}
		}
	}
	
	public void setStartScreenLoadListener(StartScreenLoadListener listener) {
		mStartScreenLoadListener = listener;
	}

	public void showStartScreen() {
		mProgressBar.startAnimation(mAnimation);
		mStartscreen.setVisibility(View.VISIBLE);
		if (mMode == Mode.TIMER) {
			mStartscreen.postDelayed(startScreenTimer, STARTSCREEN_SHOW_TIME);
		}
	}

	public void hideStartScreen() {
		GAHelperKids.trackScreen(GAHelperKids.Screen.index);
		mProgressBar.clearAnimation();
		mStartscreen.setVisibility(View.GONE);
		if(mStartScreenLoadListener != null) {
			mStartScreenLoadListener.onHide();
		}
	}
	
	public void onDestroy(){
		mStartscreen.removeCallbacks(startScreenTimer);
	}
	
	/**
	 * The slide runs from one loader width off the left edge to one loader width past the right
	 * edge. Duration is (width / 2 + width) * 10 ms with integer halving: a 1080 px wide screen
	 * gives 16200 ms and a show time of 8100 ms.
	 */
	private void initAnimation(final Activity activity){	
		Point point = BaseUtils.getDisplaySize();
		final int screenWidth = point.x; 
		final float catWidth = activity.getResources().getDimension(R.dimen.loader_cat_width);
		final float fromXDelta = -1 * catWidth;
		final float toXDelta = screenWidth + catWidth;
		final float fromYDelta = 0.0f;
		final float toYDelta = 0.0f;
		long duration = (screenWidth / 2 + screenWidth) * 10;
		STARTSCREEN_SHOW_TIME = (int) duration / 2;
				
		mAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		mAnimation.setDuration(duration);
		// Restarts from the left up to 100 more times.
		mAnimation.setRepeatCount(ANIMATION_REPEAT_COUNT);
		mAnimation.setRepeatMode(Animation.RESTART);
	}
	
	public interface StartScreenLoadListener {
		public void onHide();
	}
}
