/*
 * Base activity that wires a media player, a BaseVideoHandler and an AvdController into the
 * Android lifecycle. onCreate builds the player and the handler and restores content, context and
 * statistics from saved state. onResume and onPause set isWork, restart or stop the ticker, and
 * resume or pause the controller. Subclasses call startPlayback after onCreate, because it uses
 * the handler created there, to start the player and create a new controller at the chosen start
 * time. The activity itself serves as the handler's loader view and tick listener.
 */
package ru.valvonex.client.media.base;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.L;

public abstract class BaseVideoPlayerActivity<T extends BaseContentInfo, B extends VideoOutputData<T>> extends BasePlayerActivity<T, B> implements
		OnControllerListener, IviMediaPleer.OnStateChanged, MediaPlayer.OnBufferingUpdateListener, Handler.Callback, MediaPlayer.OnPreparedListener, BaseVideoHandler.OnTickListener, BaseVideoHandler.LoaderViewHandler {

	private IVideoStatistics statistics;

	public static final String SHORT_CONTENT_INFO_VIDEO_KEY = "short_content_info_video_key";
	public static final String VIDEO_FULL_KEY = "video_full_key";
	public static final String CONTEXT_KEY = "context_key";
	public static final String KEY_STATISTICS = "key_statistics";
	public static final String KEY_VIDEO_PLEER_AVD_CONTROLLER = "key_video_avd_controller";
	public static final String START_TIME = "start_time";
	public static final String KEY_MEDIA_PLAYER = "key_media_player";
	private Bundle mSavedInstanceState;

	protected RpcContext context = null;
	/**
	 * Cleared by onAdvClick(false) so that the next startPlayback keeps the current controller
	 * once; startPlayback then sets it back to true.
	 */
	private boolean needReloadAvdController = true;

	protected AvdController avdController = null;
	protected IviMediaPleer mediaPlayer = null;
	protected BaseVideoHandler mVideoHandler = null;

	protected final void startPlayback(boolean isTrailer) {
		initMediaPlayer();
		mVideoHandler.restartTicker();

		if (avdController != null) {
			avdController.setIsWork();
		}

		// An existing controller resumes first, from its current block's time or else from its
		// pause time.
		if (avdController != null) {
			if (avdController.currentAvdBlock != null) {
				avdController.currentAvdBlock.start(avdController, avdController.currentAvdBlock.getCurrentTime());
			} else {
				avdController.start(avdController.getTimePause());
			}
		}
		if (isWork) {
			if (!needReloadAvdController) {
				needReloadAvdController = true;
			} else {
				try {
					mediaPlayer.getQualityCenter().checkHLSMode(videoFull.files);

					initQualities();
					if (avdController != null) {
						avdController.stop();
					}
					final int startTime = getStartTime();
					// Only non-trailer content whose info reports free gets true for the
					// controller's isFree argument.
					final boolean isNeedAvd = (!isTrailer && shortContentInfoVideo.isFree());
					avdController = createController(mediaPlayer, videoFull, shortContentInfoVideo.videoForPlayer, context, statistics, this, startTime, isNeedAvd, getRpcAvdContextFactory(),
							getDatabaseFactory(), isTrailer);
					mVideoHandler.setAvdController(avdController);
					// The new controller is handed to the handler before it starts, so the
					// following ticks drive buffering reports for it.
					avdController.start(startTime);
				} catch (Exception e) {
					showErrorDialog();
					L.e(e);
				}
			}
		}
	}

	/**
	 * Picks the start position from the current controller's pause time, else from the saved
	 * state, else from the launching intent's extras, and uses 0 when none applies. The saved
	 * value is reset to 0 after it is read, so a later call does not reuse it. A start equal to
	 * videoFull.duration restarts from 0.
	 */
	private int getStartTime() {
		int startTime = 0;
		if (avdController != null) {
			startTime = avdController.getTimePause();
		} else if (mSavedInstanceState != null) {
			startTime = mSavedInstanceState.getInt(START_TIME);
			mSavedInstanceState.putInt(START_TIME, 0);
		} else {
			if (getIntent().getExtras() != null) {
				startTime = getIntent().getExtras().getInt(START_TIME);
			}
		}

		if (startTime == videoFull.duration) {
			startTime = 0;
		}
		return startTime;
	}

	protected IVideoViewFactory getVideoViewFactory() {
		return new VideoViewFactory();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSavedInstanceState = savedInstanceState;
		mediaPlayer = IviMediaPleer.create(getVcasBinder(),getVideoViewFactory());
		mVideoHandler = new BaseVideoHandler(mediaPlayer, this, this);

		if (mSavedInstanceState != null) {
			shortContentInfoVideo = savedInstanceState.getParcelable(SHORT_CONTENT_INFO_VIDEO_KEY);
			videoFull = savedInstanceState.getParcelable(VIDEO_FULL_KEY);
			context = savedInstanceState.getParcelable(CONTEXT_KEY);
			statistics = savedInstanceState.getParcelable(KEY_STATISTICS);
			mVideoHandler.setShortContentInfo(shortContentInfoVideo);
		}
	}

	protected abstract IAdvDatabase.Factory getDatabaseFactory();
	protected abstract IVcasBinder getVcasBinder();

	@Override
	protected void onPause() {
		super.onPause();

		// With isWork false, startPlayback skips controller creation until onResume sets it again.
		isWork = false;
		mVideoHandler.stopTicker();

		if (avdController != null) {
			avdController.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isWork = true;
		mVideoHandler.restartTicker();
		if (avdController != null) {
			avdController.resume(true);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the player's real position divided by 1000, so 65400 becomes 65; getStartTime
		// reads this value back.
		outState.putInt(START_TIME, mediaPlayer.getRealCurrentPosition() / 1000);

		outState.putParcelable(KEY_STATISTICS, statistics);
		outState.putParcelable(SHORT_CONTENT_INFO_VIDEO_KEY, shortContentInfoVideo);

		outState.putParcelable(VIDEO_FULL_KEY, videoFull);

		outState.putParcelable(CONTEXT_KEY, context);
	}

	@Override
	public void onSeek(long startPause, int finishPause) {
		mVideoHandler.onSeek(startPause, finishPause);
	}

	@Override
	protected void onAdvClick(boolean isAction) {
		if (!isAction) {
			setNeedReloadAvdController(false);
		}
	}

	protected void reset() {
		avdController = null;

		videoFull = null;
		context = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;

		switch (msg.what) {
			// The message object is cast unchecked to B and passed to onInitialize; all other
			// messages go to the superclass.
			case 6007: {
				result = true;
				@SuppressWarnings("unchecked")
				final B watchByActionData = (B) msg.obj;
				onInitialize(watchByActionData);
			}
			break;

			default:
				result = super.handleMessage(msg);
				break;
		}
		return result;
	}

	@Override
	public void showLoader() {
		getLoader().setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoader() {
		getLoader().setVisibility(View.GONE);
	}

	@Override
	protected void onInitialize(B watchByActionData) {
		super.onInitialize(watchByActionData);
		mVideoHandler.setShortContentInfo(shortContentInfoVideo);
		L.d();
		// Context and statistics are taken only when no context exists yet, so values restored in
		// onCreate are kept. reset clears the context, so the next initialization takes them
		// again.
		if (context == null) {
			context = watchByActionData.context;
			statistics = createStatistics(shortContentInfoVideo);
		}
	}

	protected IVideoStatistics createStatistics(BaseContentInfo shortContentInfo) {
		return new VideoStatistics(getDatabaseFactory());
	}


	@Override
	protected AvdController getAvdController() {
		return avdController;
	}

	@Override
	protected IviMediaPleer getIviMediaPlayer() {
		return mediaPlayer;
	}

	protected AvdController createController(IviMediaPleer mediaPlayer,
											 VideoFull videoFull,
											 Video video,
											 RpcContext context,
											 IVideoStatistics viewStatistics,
											 OnControllerListener onControllerListener,
											 int seekTo,
											 boolean isFree,
											 RpcAvdContextFactory factory, IAdvDatabase.Factory dbFactory,
											 boolean isTrailer) {

		return new AvdController(mediaPlayer, videoFull,
				video,
				context,
				viewStatistics,
				onControllerListener,
				seekTo,
				isFree,
				factory, dbFactory,
				isTrailer);
	}

	protected abstract RpcAvdContextFactory getRpcAvdContextFactory();

	protected void setNeedReloadAvdController(boolean needReloadAvdController) {
		this.needReloadAvdController = needReloadAvdController;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticker that onResume or startPlayback started.
		mVideoHandler.stopTicker();
	}
}
