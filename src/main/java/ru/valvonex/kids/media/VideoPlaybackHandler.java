/*
 * Polls the media player every 500 ms from a Timer thread and hands each tick to a Handler, so the
 * check runs on the thread that built this object. Each tick decides whether playback is
 * buffering. When that state changes, it notifies the listener and the controller, and it then
 * advances the controller's tick.
 */
package ru.valvonex.kids.media;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import ru.valvonex.client.media.base.AvdController;
import ru.valvonex.client.media.base.IviMediaPleer;

/**
 * UI-хендлер для тикера видео.
 */
public class VideoPlaybackHandler implements Handler.Callback {
	public static interface OnBufferingListener {
		public void onStartBuffering();
		public void onEndBuffering();
	}
	private static final int MSG_TICK = 1;
	private static final int TIMER_PERIOD = 500; // каждые полсекунды
	private IviMediaPleer mMediaPlayer;
	private AvdController mAvdController;
	private OnBufferingListener mBufferingListener;
	private Handler mHandler;
	private Timer mVideoTimer;
	private boolean mIsBuffering;
	private int mLastPlayerPosition = 0;

	public VideoPlaybackHandler(IviMediaPleer mediaPleer, OnBufferingListener listener) {
		mMediaPlayer = mediaPleer;
		mBufferingListener = listener;
		mHandler = new Handler(this);
	}

	public void setAvdController(AvdController avdController) {
		mAvdController = avdController;
	}

	public void startTicker() {
		// Stopping first keeps a single timer alive; the position baseline resets to 0 for the new
		// run.
		stopTicker();
		mLastPlayerPosition = 0;
		mVideoTimer = new Timer();
		mVideoTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, so the work is posted to the
				// Handler instead of being done here.
				Message.obtain(mHandler, MSG_TICK).sendToTarget();
			}
		}, 0, TIMER_PERIOD);
	}

	public void stopTicker() {
		if(mVideoTimer != null) {
			mVideoTimer.cancel();
			mVideoTimer = null;
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TICK:
			onTick();
			break;
		}
		// Returning false lets the Handler also run its own handleMessage afterwards.
		return false;
	}

	private void onTick() {
		int curPos = mMediaPlayer.getRealCurrentPosition();
		int bufPos = mMediaPlayer.getCurrentBuffer();

		int mCurPosChange = curPos - mLastPlayerPosition;
		boolean mIsPrepared = mMediaPlayer.getState() == 2;
		boolean isPlayBack = mMediaPlayer.isPlayBack();

		if(isPlayBack || mIsPrepared) {
			// Example: last position 10000, current 10050, buffered 10050 gives a change of 50,
			// which is at most 100, with the current position at or past the buffered one, so
			// buffering is true.
			boolean isBuffering;

			// Buffering while preparing, or while playback is stalled inside the buffered range
			if(mIsPrepared || (isPlayBack && mCurPosChange <= 100 && curPos >= bufPos)) {
				isBuffering = true;
			} else {
				isBuffering = false;
			}

			// The listener and the controller are called only when the state flips, not on every
			// tick.
			if(isBuffering != mIsBuffering) {
				mIsBuffering = isBuffering;

				if(mIsBuffering) {
					if(mBufferingListener != null) {
						mBufferingListener.onStartBuffering();
					}
					if(mAvdController != null) {
						mAvdController.startBuffering(mIsPrepared);
					}
				} else {
					if(mBufferingListener != null) {
						mBufferingListener.onEndBuffering();
					}
					if(mAvdController != null) {
						mAvdController.endBuffering();
					}
				}
			}

			// The baseline updates only while either condition holds, so the first change after a
			// pause is measured from the last active tick.
			mLastPlayerPosition = curPos;

			if(mAvdController != null) {
				mAvdController.tick();
			}
		}
	}
}
