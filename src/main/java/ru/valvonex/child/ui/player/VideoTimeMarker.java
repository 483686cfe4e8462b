/*
 * Reports periodic watch-time marks to analytics for one MediaPlayer. The constructor starts a
 * Timer that runs MarkTask after 10 ms and then every 1000 ms on the timer's thread. start and
 * stop decide whether ticks count, and only ticks where the player is also playing add time and
 * send a mark. dispose cancels the timer.
 */
package ru.valvonex.child.ui.player;

import android.media.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

import ru.valvonex.child.utils.analytics.IVIAnalyticsExtended;

public class VideoTimeMarker {

	private Timer mTimer;


	private String mWatch;
	private MediaPlayer mPlayer;
	private boolean mRunning = false;
    private static int START_DELAY = 10;
    private static int RUN_PERIOD = 1000;
	private IVIAnalyticsExtended mAnalytics;

	private class MarkTask extends TimerTask {
		
		/**
		 * Playing time counted so far, in milliseconds, sent to analytics in whole seconds.
		 */
		private long mMillisec = 0;
		private long mPrevSystemMillisec = 0;
		private long mSystemMillisec = 0;
		
		public MarkTask(MediaPlayer player) {
			mPlayer = player;
			// nanoTime is monotonic, so wall-clock changes do not distort the measured intervals.
			mSystemMillisec = System.nanoTime() / 1000000;

		}

		@Override
		public void run() {
			// The clock moves on every tick, so a pause or stop adds no time when playing resumes.
			mPrevSystemMillisec = mSystemMillisec;
			mSystemMillisec = System.nanoTime()/ 1000000;
			if (mRunning && mPlayer.isPlaying()) {

			    // Adds the time since the previous tick; three ticks about 1000 ms apart bring it
			    // to about 3000, reported as 3.
			    mMillisec += mSystemMillisec - mPrevSystemMillisec;
			    mAnalytics.timeMarkVideo(mWatch, mPlayer.getCurrentPosition()/1000, (int)(mMillisec/1000));
			}
		}
	}

	public VideoTimeMarker(String watchId, MediaPlayer player, IVIAnalyticsExtended analytics) {
		mWatch = watchId;
		mPlayer = player;
		mAnalytics = analytics;
		mTimer = new Timer();
		mTimer.schedule(new MarkTask(player), START_DELAY, RUN_PERIOD);
	}

	public void start() {
		mRunning = true;
	}

	public void stop() {
		mRunning = false;
	}

	/**
	 * Cancelling stops all further ticks, and because the field is then set to null, a second call
	 * does nothing.
	 */
	public void dispose() {
		if (mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
}
