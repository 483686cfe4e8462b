/*
 * Plays an ad block in a VideoView and reports progress. play() moves to the next ad, taking its
 * first available file among three MP4 formats, or closes once the last ad is done. Completion and
 * errors call play() again, and the skip button closes at once. After a video is prepared, a Timer
 * polls the position every 800 ms; for each new whole second it reports progress to DAHelper and
 * analytics and counts down the seconds left in the block. close() calls onComplete, then cleanup
 * drops every reference, leaving the player with no view, block or listener.
 */
package ru.valvonex.child.ui.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import ru.valvonex.child.data.Adv;
import ru.valvonex.child.data.Content;
import ru.valvonex.child.ui.player.da.DAAdvHelper;
import ru.valvonex.child.ui.player.da.DAHelper;
import ru.valvonex.child.utils.analytics.IVIAnalyticsExtended;

public class AdvPlayer extends AbstractMediaPlayerListener implements View.OnClickListener {

	public interface IAdvListener {
		void onComplete();
		void onProgress(int secondsLeft);
		void setCanSkip(boolean canSkip);
	}
	
	private static final String TAG = "AdvPlayer";

	private VideoView mView;
	private View mSkipBtn;
	private AdvBlock mBlock;
	private Adv mAdv;
	private Content mContent;
	private long mStartTime = 0;
	private DAHelper mHelper;
	private IAdvListener mListener;
	private IVIAnalyticsExtended mExtHelper;
	private Timer mTimer = null;
	private int mSecondsLeft;
	private int mAdvProgress;

	private static final long ADV_UPDATE_PERIOD = 800;
	private boolean mPreparing = false;
	private int mPosition;
	private int mPrevPosition = 0;

	/**
	 * Only registers the listeners; nothing plays until play() is called.
	 */
	public AdvPlayer(VideoView v, View skip, AdvBlock b, DAHelper h, IVIAnalyticsExtended extHelper, IAdvListener listener) {
		Log.d(TAG,"constructor: "+b.getType()+", "+b.size());
		mView = v;
		mSkipBtn = skip;
		mSkipBtn.setOnClickListener(this);
		mBlock = b;
		mHelper = h;
		mExtHelper = extHelper;
		mListener = listener;
		setViewListeners();
	}

	public String clickLink() {
		// Null when no ad is current or its link is empty.
		return mAdv != null && !TextUtils.isEmpty(mAdv.clickLink) ? mAdv.clickLink : null;
	}
	public void handleClick(){
		if(mAdv!=null){
			// The watched report blocks, so it is sent off the main thread.
			final Adv adv = mAdv;
			final DAAdvHelper helper = mHelper.advHelper();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					helper.sendWatchedReport(adv);
					return null;
				}
			}.execute();
			mHelper.advHelper().sendClickReport(mAdv);
		}

	}

	public void resume() {
		mView.start();
		// mAdvProgress counts reported seconds, so the seek resumes at that second, converted to
		// ms.
		mView.seekTo(mAdvProgress * 1000);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mPrevPosition = 0;
	}

	public void play() {
		// The previous ad's ticks stop before anything else changes.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		// The last ad being current means the block is done; an empty block also closes here,
		// since its index -1 equals size()-1.
		if (mBlock.getCurrentAdvIndx() == mBlock.size() - 1) {
			close();
		} else {
			switchToNextAdv();
			// A skipped ad may have closed the whole block through a nested play().
			if (mBlock == null) {
				return;
			}

			// After advancing, the block total covers the current ad and those after it: ads of 10
			// and 15 give 25 for the first.
			mSecondsLeft = mBlock.getDuraton();
			mListener.setCanSkip(mAdv.canSkip);

			mAdvProgress = 0;
			mPrevPosition = 0;
			mHelper.handleAdvProgress(mAdv, mAdvProgress);
			mListener.onProgress(Math.max(0, mSecondsLeft));
		}
	}

	private void startAdvDetecting() {
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}

		mTimer = new Timer();
		mTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				// cleanup may null these fields from the main thread while this task runs on the
				// Timer's thread, so each is read once and checked.
				final VideoView view = mView;
				final IAdvListener listener = mListener;
				final DAHelper helper = mHelper;
				final Adv adv = mAdv;
				if (view == null || listener == null || helper == null || adv == null) {
					return;
				}
				// Whole seconds; a tick counts only once the position passes the last reported
				// second, e.g. 2300 ms gives 2 after 1, and a jump of several seconds still counts
				// as one.
				mPosition = view.getCurrentPosition()/1000;

				if( mPosition >= mPrevPosition + 1 ){
					mPrevPosition = mPosition;

					// Called on the Timer's thread, not the main thread.
					listener.onProgress(Math.max(0, mSecondsLeft));
					mSecondsLeft-=1;

					mAdvProgress++;
					helper.handleAdvProgress(adv, mAdvProgress);
                    mExtHelper.timeMarkAdv(helper.getWatchId(), helper.getAdvWatchId(adv), mAdvProgress);
				}
			}

		}, ADV_UPDATE_PERIOD, ADV_UPDATE_PERIOD);
	}

	private void setViewListeners() {
		mView.setOnPreparedListener(this);
		mView.setOnErrorListener(this);
		mView.setOnCompletionListener(this);
	}


	private void cleanup(){
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		mView.setOnPreparedListener(null);
		mView.setOnErrorListener(null);
		mView.setOnCompletionListener(null);

		mView = null;
		mSkipBtn.setOnClickListener(null);
		mSkipBtn = null;
		mBlock = null;
		mHelper = null;
		mListener = null;
		mAdv = null;
		mContent = null;
	}

	private void switchToNextAdv() {
		mBlock.switchToNextAdv();
		mAdv = mBlock.getCurrentAdv();
		// Formats are tried in this order; an ad with none of them is skipped by calling play()
		// again.
		mContent = mAdv.getFileForFormat("MP4-lo");
		if (mContent == null) {
			mContent = mAdv.getFileForFormat("MP4-mobile");
		}
		if (mContent == null) {
			mContent = mAdv.getFileForFormat("MP4-low-mobile");
		}
		if(mContent!=null){
			mView.setVideoURI(Uri.parse(mContent.url));
			mPreparing = true;
			mStartTime = System.currentTimeMillis();
			mView.start();
		}else{
			play();
		}
	}

	private void close(){
		mListener.onComplete();
		cleanup();
	}



	@Override
	public void onPrepared(MediaPlayer mp) {
		mPreparing = false;
		startAdvDetecting();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mPreparing = false;
		play();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// report the full duration as watched
		mHelper.handleAdvProgress(mAdv, mAdv.duration);

		mPreparing = false;
		play();
	}

	@Override
	public void onClick(View v) {
		// Skip button: reports closing the current ad and ends the whole block, not just this ad.
		mHelper.advHelper().sendCloseReport(mAdv);
		close();
	}


}
