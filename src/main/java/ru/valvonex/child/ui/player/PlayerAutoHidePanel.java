/*
 * Player panel that fades in and out with alpha animations and hides itself after a timeout. The
 * timeout is a Runnable posted on a Handler bound to the thread that created the panel, and each
 * scheduling first cancels the previous post. lastHideControlsMillis remembers the last timeout so
 * delayHideControls can restart it on user activity, while lock blocks any new scheduling through
 * hideControlsAfter and startHideCallback.
 */
package ru.valvonex.child.ui.player;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class PlayerAutoHidePanel extends PlayerPanel {

	private Handler handler = new Handler();
	private int animShowDuration = 700;
	private int animHideDuration = 700;
	
	protected boolean hideFlag = false;
    private boolean lock = false;

    private final Runnable hideControlsAction = new Runnable() {
        public void run() {
            hideControls();
        }
    };
    
    /**
     * -1 means there is no timeout to restart.
     */
    private long lastHideControlsMillis = -1;
    
	public PlayerAutoHidePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean isLocked() {
		return lock;
	}
	
	public void hideControls() {
		hideFlag = true;
		handler.removeCallbacks(hideControlsAction);
		// Forgetting the timeout stops delayHideControls from scheduling another hide.
		lastHideControlsMillis = -1;
		final AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// hide() runs when the fade ends, so the panel stays visible while it fades.
				hide();
				clearAnimation();
			}
		});
		anim.setDuration(animHideDuration);
		startAnimation(anim);
	}

	public void showControls(final long hideAfterMillis) {
		// An already visible panel is left alone, so no new timeout is scheduled here.
		if (!isVisible()) {
			show();
			final AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					show();
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					clearAnimation();
					// A negative value shows the panel without scheduling a hide.
					if (hideAfterMillis >= 0) {
						hideControlsAfter(hideAfterMillis);
					}
				}
			});
			anim.setDuration(animShowDuration);
			startAnimation(anim);
		}
	}
	
	public void hideControlsAfter(long millis) {
		if (!lock) {
			hideFlag = true;
			lastHideControlsMillis = millis;
			handler.removeCallbacks(hideControlsAction);
			handler.postDelayed(hideControlsAction, millis);
		}
	}

	public void delayHideControls() {
		// For example, after hideControlsAfter(3000), each call while the panel is visible pushes
		// the hide back by another 3000 ms.
		if(isVisible()&&lastHideControlsMillis>=0) {
			hideControlsAfter(lastHideControlsMillis);
		}
	}
	
	public void hideControlsNow() {
		hideFlag = true;
		handler.removeCallbacks(hideControlsAction);
		hide();
	}
	
	public void lockAutoHide() {
		lock = true;
		handler.removeCallbacks(hideControlsAction);
	}
	
	public void unlockAutoHide() {
		lock = false;
	}	
	
	public void stopHideCallback() {
		handler.removeCallbacks(hideControlsAction);
	}
	
	public void startHideCallback() {
		if (!lock)
		handler.postDelayed(hideControlsAction, lastHideControlsMillis);
	}
	
	@Override
	protected void onVisibleChanged(boolean visible) {
		// Any visibility change cancels a pending hide.
		handler.removeCallbacks(hideControlsAction);
		super.onVisibleChanged(visible);
	}
	
	protected void setHideAnimationDuration(int duration) {
		animHideDuration = duration;
	}

	protected void setShowAnimationDuration(int duration) {
		animShowDuration = duration;
	}
}
