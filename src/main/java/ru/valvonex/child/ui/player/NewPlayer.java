/*
 * Plays one video full-screen in landscape through a VideoView, and plays ad blocks that DAHelper
 * supplies and AdvPlayer shows on the same view. onStart either resumes or calls loadVideo.
 * loadVideo fetches full data in the background and plays any prerolls; afterPrerollAction then
 * starts the video through setVideoUri, which picks a file for the current quality. While the
 * video plays, a Timer polls about every 800 ms to detect buffering, count watched seconds for
 * analytics and ask DAHelper whether an ad is due. An ad break saves the position into
 * mVideoPlayerState and swaps in a fresh VideoView; restoreVideoAction later reloads the video
 * from that state. Playback errors retry through a Handler message. mPlayerCurrentContentType,
 * isLoading, isPreparing and playerState are shared by all these paths.
 */
package ru.valvonex.child.ui.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.R;
import ru.valvonex.child.data.Adv;
import ru.valvonex.child.data.Content;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.GestureDetect;
import ru.valvonex.child.ui.activities.BaseFragmentActivity;
import ru.valvonex.child.ui.controls.Spinner;
import ru.valvonex.child.ui.fragments.AlertDialogFragment;
import ru.valvonex.child.ui.player.da.DAHelper;
import ru.valvonex.child.utils.CPUUtils;
import ru.valvonex.child.utils.ErrorHandler;
import ru.valvonex.child.utils.IviConnectException;
import ru.valvonex.child.utils.NetworkUtils;
import ru.valvonex.child.utils.PreferenceUtils;
import ru.valvonex.child.utils.SpeedTest;
import ru.valvonex.child.utils.analytics.IVIAnalyticsExtended;
import ru.valvonex.child.utils.analytics.IviError;

@SuppressWarnings("unused")
public class NewPlayer extends BaseFragmentActivity implements PlayerController, Handler.Callback, GestureDetect.OnGestureListener, View.OnKeyListener {

	/**
	 * Compared with the SpeedTest result in checkSpeedAndStartVideo; SPEED_LIMIT starts at the 3G
	 * value and onCreate raises it to this one on Wi-Fi.
	 */
	private static final int SPEED_LIMIT_WIFI = 512;
	protected final static int SPEED_LIMIT_3G = 256;
	private int SPEED_LIMIT = SPEED_LIMIT_3G;
	
	
	/**
	 * Milliseconds the control panel stays up after showControls.
	 */
	private final static long CONTROLS_VISIBLE_DURATION = 5000;
	
	/**
	 * Period in milliseconds of the buffering-detection timer in beginDetectLoading.
	 */
	private static final int BUFFERIZATION_CHECK_PERIOD = 800;
	private static final int BUFFERIZATION_CHECK_START = 10;
	
	// минимальная позиция (мс), после которой при ошибке делается повторная попытка
	private static final int MIN_POSITION = 1000;
	/**
	 * Set on the first onPrepared so the loading time is reported once per video; it is saved in
	 * the instance state so a recreated activity does not report it again.
	 */
	private boolean isContentWatchedRepost;
	/**
	 * Position from the previous timer tick; the difference to the current position tells whether
	 * playback is moving.
	 */
	private int lastPlayingPosition;
	/**
	 * applySavedState acts only when this equals video.Id; it comes from the saved bundle or from
	 * switchQuality, and on a fresh start it keeps its default of 0.
	 */
	private int savedVideoId;
	
	
	
	private static final String PARAMS_CURRENT_CONTENT_TYPE = "CURRENT_PLAY_CONTENT_TYPE";
	private static final String PARAMS_MAIN_CONTENT_STATE = "MAIN_CONTENT_PLAYER_STATE";
	
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog and onPrepareDialog.
	 */
	private static final int ADV_REQUEST_DIALOG_ID = 1;
	private static final int QUALITY_CHOICE_DIALOG_ID = 2;
	private static final int PLAY_ERROR_DIALOG_ID = 3;
	
	
	private IVIAnalyticsExtended mAnalytics;
	
	public static final String TAG = "Player";
	/**
	 * Milliseconds to wait before a retry when onError finds no network connection.
	 */
	private static final int RETRY_DELAY = 5000;
	
	/**
	 * playerState goes to PREPARED in onPrepared, to ERROR on a non-retried error and back to IDLE
	 * in switchQuality; buffering logic runs only while it is PREPARED.
	 */
	private static final int PLAYER_STATE_IDLE = 0;
	private static final int PLAYER_STATE_PREPARED = 1;
	private static final int PLAYER_STATE_ERROR = 2;

			
	/**
	 * Snapshot of the main video (position, duration, playing flag), kept across activity
	 * recreation and across ad breaks that replace the VideoView.
	 */
	private PlayerState mVideoPlayerState;
	private int playerState = PLAYER_STATE_IDLE;
	/**
	 * True from setVideoUri or a scheduled retry until onPrepared; the timer keeps polling while
	 * it is true even though nothing is playing yet.
	 */
	private boolean isPreparing;
	
	/**
	 * флаг, разрешающий показ блока управления
	 */
	private boolean isShowControl = true;
	
	private PlayerControls panelControls;
	
	private SpeedTest mSpeedTest;	
	
	
	public static void runActivity(Context context, Video vd) {
        Intent intent = new Intent(context, NewPlayer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ru.valvonex.child.Params.Video", vd);
        context.startActivity(intent);

	}

	public static void runActivity(Context context, Video vd, String siteId) {
		Intent intent = new Intent(context, NewPlayer.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ru.valvonex.child.Params.Video", vd);
		intent.putExtra("ru.valvonex.child.Params.SiteId", siteId);
		context.startActivity(intent);
		
	}
	
	
	boolean isWifi;
	private AudioManager mAudioManager;
	private FrameLayout mVideoLayout;

	/**
	 * Serializable so it can be stored in the instance-state Bundle; load copies the live values
	 * from a VideoView, reset clears only position and duration.
	 */
	private static class PlayerState implements Serializable{

		private static final long serialVersionUID = 8714357764976991476L;
		
		public boolean isPlaying;
		public int position;
		public int duration;
		public ContentType type;


		public PlayerState(ContentType ct) {
			type = ct;
		}

		public void reset() {
			position = 0;
			duration = 0;
		}

		public void load(VideoView view) {
			position = view.getCurrentPosition();
			duration = view.getDuration();
			isPlaying = view.isPlaying();
		}

	}

	/**
	 * One instance serves as prepared, error and completion listener for every VideoView this
	 * activity creates.
	 */
	private class VideoListener extends AbstractMediaPlayerListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Clearing isPreparing here lets the timer switch from "preparing" to real buffering
			// checks.
			isPreparing = false;
			isShowControl = true;
			playerState = PLAYER_STATE_PREPARED;

			postUpdateUi();
			mSpinner.hide();
			
			//установили что контент просмотрен если еще не установлено
			if (!isContentWatchedRepost){
				isContentWatchedRepost = true;
				// nanoTime differences are divided by 1e9 to give seconds, e.g. 2,500,000,000 ns
				// reports 2.5.
				mAnalytics.loadingTimeReport(daHelper.getWatchId(), (System.nanoTime() - startLoadingTime)/1e9f);

				// Duration in seconds, falling back to the video's own duration when the player
				// reports less than one second.
				int dur=getDuration()/1000;
				if(dur<1)
				{
					dur=video.duration;
				}
			}
			// Re-applies the saved seek position and play or pause state, because a retry or a
			// quality switch prepares a brand-new view.
			playIfNeed(mVideoPlayerState);
			panelControls.showControls(CONTROLS_VISIBLE_DURATION);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			boolean netw = NetworkUtils.isNetworkConnected(NewPlayer.this);
			int position = mp.getCurrentPosition();
			if ( video != null && (position >MIN_POSITION || mLastPosition > MIN_POSITION) && mRetryCount < 11){
				//повторная попытка с последней известной позиции, не более 11 раз
				mp.reset();
				// mLastPosition only grows, so an error that reports an earlier or zero position
				// still resumes from the furthest known point.
				if( position > MIN_POSITION && position > mLastPosition )
				{
					mLastPosition = position;
				}
				
				mVideoPlayerState.position = mLastPosition;
				
				isPreparing = true;
				int delay = 0;
				if (!netw){
					delay = RETRY_DELAY;
				}
				
				mRetryCount++;
				
				// Handled in handleMessage, which reloads the URI and applies mVideoPlayerState.
				mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_VIDEO_WITH_SAVED_POS, delay);
			}else{
				//критическая ошибка воспроизведения
				playerState = PLAYER_STATE_ERROR;
				// extra is tested before what, so a matching extra code decides the reported label
				// even when what is 100.
				if(extra==-1004)
				{
					IVIAnalyticsExtended.errorReport(video.Id,"ioError");
				}
				else if(extra==-1007 || extra==-1010)
				{
					IVIAnalyticsExtended.errorReport(video.Id,"filestructureinvalid");
				}
				else if(extra==-110)
				{
					IVIAnalyticsExtended.errorReport(video.Id,"timeout");
				}
				else if(what==100)
				{
					IVIAnalyticsExtended.errorReport(video.Id,"timeout");
				}
				else
				{
					IVIAnalyticsExtended.errorReport(video.Id, IviError.getDefault());
				}

				// ARMv6 devices get the modal dialog that offers a lower quality; other devices
				// stop the loading indicator and show the error fragment with a retry button.
				if (CPUUtils.isArmV6()){
					showDialog(PLAY_ERROR_DIALOG_ID);
				} else {
					showPanel(null);
					isLoading = false;
					stopDetectLoading();
					postUpdateUi();
					
					showConnectionError(getString(R.string.video_connection_error_title), true);
				}
			}
			
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i("next","player comp "+video.compilation);
			// A compilation value above Integer.MIN_VALUE makes the activity return result code
			// 5000 with the current quality name.
			if(video.compilation>Integer.MIN_VALUE)
			{
				Intent result_intent=new Intent();
				result_intent.putExtra("ru.valvonex.child.Params.VideoPlayerQuality",getQuality().name());
				setResult(5000,result_intent);
			}
			// The playlist advances only when it has a first season that is not empty; otherwise
			// the application opens the player again for the same video.
			if (IviChildApplication.getInst().playlist.seasonCount()!=0 && IviChildApplication.getInst().playlist.getSeason(0).size()!=0)
				IviChildApplication.getInst().playlist.switchToNext();
			else
				IviChildApplication.getInst().showPlayer(getApplicationContext(), video, new ErrorHandler() {
					@Override
					public void onError(IviConnectException e) {
						showConnectionErrorMessage(getResources().getString(R.string.internet_connection_error));
					}
				});
		}
	}

	/**
	 * Starting one hour in the future makes time minus this negative, so the first stall in
	 * setIsLoading falls inside the ten-minute window.
	 */
	private long mLastBufferTime = System.currentTimeMillis() + 3600000;
	// длинный таймаут чтобы облом сразу это обработал и НЕ показывал сообщение то что у тебя связь плохая
	private int mRetryCount;
	/**
	 * Furthest position seen at an error, used as the resume point for retries.
	 */
	private int mLastPosition;
	private DAHelper daHelper;
	/**
	 * Shared full-size, centred layout for every VideoView that createVideoView builds.
	 */
	private final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	private VideoView videoView;
	private Quality mCurrentQuality = Quality.medium;
	/**
	 * nanoTime taken just before the URI is set; onPrepared measures the loading time from it.
	 */
	private long startLoadingTime;
	private enum ContentType {idle, video, adv};
	private ContentType mPlayerCurrentContentType = ContentType.idle;
	/**
	 * Stalls counted inside the current ten-minute window; seeking resets it so seek stalls do not
	 * count.
	 */
	private int mBufferCount;

	private Handler mHandler;
	
	private boolean isLoading;
	private Spinner mSpinner;
	private View advControls;
	
	/**
	 * Messages for mHandler, handled in handleMessage on the thread that created the handler.
	 */
	private static final int MESSAGE_SHOW_CONTROLS = 5;
	private static final int MESSAGE_PLAY_VIDEO_WITH_SAVED_POS = 6;

	private Timer defineLoadingStateTimer;
	
	/**
	 * Set when the speed test is below the limit; playVideo then shows the controls once and
	 * clears it.
	 */
	private boolean isLowSpeed;
	
	
	private VideoListener mVideoListeners = new VideoListener();
	private Video video;
	private View advSkipBtn;
	private TextView advLeftTime;
	
	/**
	 * Prerolls are fetched in loadVideo; advBlock holds the current pauseroll or mid-stream block.
	 */
	private AdvBlock prerolls;
	private AdvPlayer advPlayer;
	private boolean buffering = false;
	
	private AdvBlock advBlock;
	/**
	 * Seconds of actual progress counted by the timer, reported to analytics and to
	 * DAHelper.handleVideoProgress.
	 */
	private float realContentPlayingSeconds;
	/**
	 * Last whole second the timer counted; playVideo resets it to 0.
	 */
	private int prevSeconds;

	private String clickLink = "";

	private boolean canSkipAdv = false;
	
	public NewPlayer() {		
		super(TAG);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// API 9 and later can use sensor landscape, which allows both landscape directions; older
		// versions are fixed to landscape.
		if (Build.VERSION.SDK_INT >= 9) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.new_player);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// On Wi-Fi the five-entry format list and the higher speed limit are used; otherwise the
		// field initializer's 3G list stays.
		if (NetworkUtils.isWifiConnection(this)) {
			qualitys = qualityWifi;
			isWifi = true;
			SPEED_LIMIT = SPEED_LIMIT_WIFI;
		}
		// The user's stored quality replaces the default medium.
		mCurrentQuality = mApp.user().getQuality();

		mHandler = new Handler(this);
		mVideoLayout = (FrameLayout)findViewById(R.id.player_video_layout);
		createVideoView();
		setVideoListeners();
		
		mSpinner = (Spinner) findViewById(R.id.new_player_spinner);

		ViewGroup rootView = (ViewGroup) findViewById(R.id.player_root_view);
		
		panelControls=(PlayerControls)findViewById(R.id.player_controls);
		panelControls.initPlayer(this);
		panelControls.setRootView(rootView);
		panelControls.hide();

		//для показа при пребиге
		advControls = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adv_controls,null);
		advControls.setVisibility(View.GONE);
		rootView.addView(advControls);
		advLeftTime = (TextView) advControls.findViewById(R.id.adv_time_left);
		advSkipBtn = advControls.findViewById(R.id.adv_skip_btn);
		advSkipBtn.setClickable(true);
		// Volume keys then adjust the music stream, the one the player plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Taken from the launching intent; a saved bundle below replaces it with the stored copy.
		video = (Video)getIntent().getSerializableExtra("ru.valvonex.child.Params.Video");
				

		advControls.findViewById(R.id.player_back_btn).setOnClickListener(panelControls);


		if (savedInstanceState != null) {
			Log.i(TAG, "saved state");
			savedVideoId = savedInstanceState.getInt("ru.valvonex.child.Params.VideoId", -1);
			mVideoPlayerState = (PlayerState) savedInstanceState.getSerializable(PARAMS_MAIN_CONTENT_STATE);
			isContentWatchedRepost = savedInstanceState.getBoolean("ru.valvonex.child.Params.VideoPlayerIswatched",false);
			
			String currentContentType = savedInstanceState.getString(PARAMS_CURRENT_CONTENT_TYPE);
			// ContentType.valueOf fails on a null or empty name, so the current type stays idle
			// unless a name was saved.
			if (!TextUtils.isEmpty(currentContentType)){
				mPlayerCurrentContentType = ContentType.valueOf(savedInstanceState.getString(PARAMS_CURRENT_CONTENT_TYPE));	
			}
			
			video = (Video)savedInstanceState.getSerializable("ru.valvonex.child.Params.Video");
			
		} else {
			// A fresh start marks the state as playing, so the first prepare starts playback.
			mVideoPlayerState = new PlayerState(ContentType.video);
			mVideoPlayerState.isPlaying = true;
		}
		
		
		
		String uid = PreferenceUtils.getUIDPreference(this);
		
		// A device id is generated once and persisted, so later sessions reuse it.
		if (uid.length() < 1) {
			Random random = new Random();
			uid = "" + Math.abs(System.currentTimeMillis() * random.nextInt());
			PreferenceUtils.saveUIDPreference(this, uid);
		}
		// video must be non-null here; both the analytics and DAHelper are bound to it.
		mAnalytics = new IVIAnalyticsExtended(video.Id, uid);
		gestureDetector = new GestureDetect(this);
		
		daHelper = new DAHelper(getApplicationContext(), video);
		String siteId = (String) getIntent().getSerializableExtra("ru.valvonex.child.Params.SiteId");
		if (siteId != null) {
			daHelper.setSiteId(siteId);
		}
		
		// Both flags start true so the spinner shows until the first onPrepared.
		isLoading = true;
		isPreparing = true;
		panelControls.initPlayer(this);
		postUpdateUi();
	}



	/**
	 * A new VideoView replaces whatever the layout held; callers must call setVideoListeners
	 * afterwards or the new view reports to nobody.
	 */
	private void createVideoView() {
		mVideoLayout.removeAllViews();
		videoView = null;
		videoView = new VideoView(this);
		videoView.setLayoutParams(lp);
		mVideoLayout.addView(videoView,lp);
	}

	private void setVideoListeners() {
		videoView.setOnPreparedListener(mVideoListeners);
		videoView.setOnErrorListener(mVideoListeners);
		videoView.setOnCompletionListener(mVideoListeners);
	}
	
	/**
	 * Detaching the listeners keeps callbacks from a view being replaced away from this activity's
	 * state.
	 */
	private void releaseVideoListeners() {
		if (videoView != null) {
			videoView.setOnPreparedListener(null);
			videoView.setOnErrorListener(null);
			videoView.setOnCompletionListener(null);
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the gesture detector, which calls back into onTap.
		gestureDetector.onGestureDetect(event);
		return super.onTouchEvent(event);
	}



	@Override
	protected void onDestroy() {
		// The timer is stopped here as well as in onStop, so no tick runs after the activity is
		// gone.
		releaseVideoListeners();
		stopDetectLoading();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		showPanel(null);
		// A video that already has full data skips the network fetch and the prerolls.
		if ((this.video != null)&&(this.video.fullData)) {
			resumeVideo();
		} else {
            loadVideo();
		}
		super.onStart();
	}

	/**
	 * Does nothing unless the saved id matches the current video. The progress bar stays locked
	 * until setIsLoading(false) unlocks it.
	 */
	protected void applySavedState(PlayerState pstate) {
		if (video != null && video.Id == savedVideoId) {
			playIfNeed(pstate);
				
			if (pstate.type == ContentType.video) {
				panelControls.setProgress(pstate.duration, pstate.position,getCurrentBuffer());
			}
			
			panelControls.lockProgress();
		}
	}

	/**
	 * Seeks first, then plays or pauses with fromUser false, so a restore never triggers a
	 * pauseroll fetch.
	 */
	private void playIfNeed(PlayerState pstate) {
		seekTo(pstate.position);
		if (pstate.isPlaying) {
			play(false);
		} else {
			pause(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A video restarts playback and marks itself loading until the timer sees progress; an ad
		// resumes in its own player.
		if (mPlayerCurrentContentType == ContentType.video){
			isLoading=true;
			videoView.start();					
		}else if ( mPlayerCurrentContentType == ContentType.adv){
			isLoading=false;
			if (advPlayer != null){
				advPlayer.resume();
			}
		}
	}
	@Override
	protected void onPause() {
		switch (mPlayerCurrentContentType) {
		case video:
			// Only the main video's position is saved here; an ad's position is not kept.
			mVideoPlayerState.load(videoView);
			break;

		default:
			break;
		}
		
		videoView.pause();
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		stopDetectLoading();
		super.onStop();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first closes a visible panel and is consumed; only when nothing is shown does the
		// activity handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PlayerPanel panel = getVisiblePanel();
			if (panel != null) {
				panel.hide();
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void  onBackPressed() {
		super.onBackPressed();
	}
	
	
	protected void showPanel(PlayerPanel panel) {
		// panelControls is the only panel, so passing null hides it.
		panelControls.setVisible(panel==panelControls);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved without a video, so a recreated activity then starts like a fresh one.
		if (video != null) {
			outState.putInt("ru.valvonex.child.Params.VideoId", video.Id);
			outState.putSerializable("ru.valvonex.child.Params.Video", video);
			outState.putSerializable(PARAMS_MAIN_CONTENT_STATE, mVideoPlayerState);
			outState.putBoolean("ru.valvonex.child.Params.VideoPlayerIswatched",isContentWatchedRepost);
			outState.putString("ru.valvonex.child.Params.VideoPlayerQuality", mCurrentQuality.name());
			outState.putString(PARAMS_CURRENT_CONTENT_TYPE, mPlayerCurrentContentType.name());
		}
		
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	protected PlayerPanel getVisiblePanel() {
		return (panelControls.isVisible()?panelControls:null);
	}

	public Video getVideo() {
		return video;
	}

	/**
	 * Without full data, DAHelper fetches the content and the prerolls off the main thread, and
	 * onPostExecute picks the next step.
	 */
	public void loadVideo() {
		if (video.fullData) {
			playVideo();
		} else {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				private String mError = null;
				@Override
				protected Void doInBackground(Void... params) {
					Video vd = daHelper.getContent();
					
					// When getContent returns null, neither mError nor prerolls is set, so
					// onPostExecute goes straight to afterPrerollAction.
					if (vd != null) 
					{
						int error = vd.errorCode;
						// Two error codes get their own messages; any other non-zero code gets the
						// generic DA error title.
						if (error!=0)
						{
							String err = getString(R.string.video_da_error_title);
							
							if(error==4500) 
							{
								err = getString(R.string.video_not_allowed_error);
							}
							else if(error==4501)
							{
								err = getString(R.string.video_geo_error);
							}
							
							mError = err;
						}
						else 
						{
							if (vd.files == null) {
								mError = getString(R.string.video_da_error_title);
							} else {
								video.setFullData(vd);
								// xHigh is lowered to high when the video lacks it or the
								// connection is not Wi-Fi.
								if (!video.isXHighQualitySupport() || !isWifi)
								{
									if (mCurrentQuality == Quality.xHigh)
										mCurrentQuality = Quality.high;
								}
								
								prerolls = daHelper.getAdv(Adv.AdvType.preroll);
							}
						}
					}
					
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					// After a DA error only its dialog shows. With prerolls, the ad plays first and
					// afterPrerollAction starts the video once it completes. Without them the video
					// starts straight away.
					if (mError != null) {
						showConnectionError(mError, false);
					} else if ((prerolls!=null) && prerolls.size() > 0) {
						panelControls.setVisibility(View.GONE);
						
						String timeLeftString = getResources().getString(R.string.adv_info, prerolls.getDuraton());
						advLeftTime.setText(timeLeftString);
						advControls.setVisibility(View.VISIBLE);
						mSpinner.hide();
						isLoading = false;
						mPlayerCurrentContentType =ContentType.adv;
						// The ad plays on the same videoView; its callbacks update the countdown
						// and skip button through postUpdateUi.
						advPlayer = new AdvPlayer(videoView, advSkipBtn, prerolls, daHelper,mAnalytics, new AdvPlayer.IAdvListener(){
							@Override
							public void onComplete() {
								mHandler.post(afterPrerollAction);
							}
							@Override
							public void onProgress(int timeLeft) {
								advTimeLeft = timeLeft;
								postUpdateUi();
							}
							@Override
							public void setCanSkip(boolean canSkip) {
								canSkipAdv = canSkip;
								postUpdateUi();
							}
							
						});
						advPlayer.play();
					} else {
						mHandler.post(afterPrerollAction);
					}
					super.onPostExecute(result);
				}
			};
			task.execute();
		}
	}

	/**
	 * Indexed by getFileFormatBasedOnResilution; the Wi-Fi list has five entries and the 3G list
	 * has four.
	 */
	final String[] qualityWifi = {"MP4-HD720", "MP4-SHQ", "MP4-hi", "MP4-lo", "MP4-mobile" };
	final String[] quality3G = {"MP4-HD720" , "MP4-lo", "MP4-mobile","MP4-low-mobile"};
	String[] qualitys;
	{
		qualitys = quality3G;
	}
	
	/**
	 * Posted on mHandler, so it runs on the main thread even when posted from an AdvPlayer
	 * callback.
	 */
	private Runnable afterPrerollAction = new Runnable(){
		@Override
		public void run() {
			advControls.setVisibility(View.GONE);
			checkSpeedAndStartVideo();		
			
		}
	};

	/**
	 * Runs after a pauseroll or mid-stream block finishes and reloads the video from
	 * mVideoPlayerState.
	 */
	private Runnable restoreVideoAction  = new Runnable() {
		
		@Override
		public void run() {
			advControls.setVisibility(View.GONE);
			restoreVideoPlayState();
		}
	};
	
	
	private void saveVideoPlayState() {
		if (mPlayerCurrentContentType == ContentType.video){
			mVideoPlayerState.load(videoView);
			// isPlaying is forced true because the caller paused just before; the video resumes
			// playing after the ad.
			mVideoPlayerState.isPlaying = true;
		}
	}
	
	private void restoreVideoPlayState() {
		setVideoUri();
		applySavedState(mVideoPlayerState);
		// pause stopped the timer before the ad, so it must be restarted here.
		beginDetectLoading();
	}
	
	/**
	 * On Wi-Fi with the five-entry list: xHigh or hd gives index 0, high 1, medium 2, anything
	 * else 3. Otherwise high gives 0, medium 1, anything else 2. Example: medium on 3G picks
	 * quality3G[1].
	 */
	private String getFileFormatBasedOnResilution() {
		String fileFormat;
		
		if (isWifi && qualitys.length == 5) {
			if (mCurrentQuality == Quality.xHigh || mCurrentQuality == Quality.hd) {
				fileFormat = qualitys[0];
			}  else if (mCurrentQuality == Quality.high) {
				fileFormat = qualitys[1];
			} else if (mCurrentQuality == Quality.medium) {
				fileFormat = qualitys[2];
			}else{
				fileFormat = qualitys[3];
			}
		} else {
			if (mCurrentQuality == Quality.high) {
				fileFormat = qualitys[0];
			} else if (mCurrentQuality == Quality.medium) {
				fileFormat = qualitys[1];
			}else{
				fileFormat = qualitys[2];
			}
		}

		return fileFormat;
	}

	/**
	 * Plays advBlock on the fresh VideoView that the caller created before posting this.
	 */
	private Runnable playAdvAction = new Runnable(){
		@Override
		public void run() {
			advPlayer = new AdvPlayer(videoView, advSkipBtn, advBlock, daHelper, mAnalytics,new AdvPlayer.IAdvListener() {
				
				@Override
				public void onComplete() { 
					mHandler.post(restoreVideoAction );
				}
				
				@Override
				public void onProgress(int timeLeft) {
					advTimeLeft = timeLeft;
					postUpdateUi();
				}
				@Override
				public void setCanSkip(boolean canSkip) {
					canSkipAdv = canSkip;
					postUpdateUi();
				}
			});
			advPlayer.play();
		}
	};
	
	private void checkSpeedAndStartVideo() {
		// Playback starts before the speed test; the SpeedTest instance is built once and reused
		// on later calls.
		playVideo();
		if (mSpeedTest == null) {
			mSpeedTest = new SpeedTest(new SpeedTest.ISpeedTestListener() {
				
				@Override
				public void onTestComplite(int speed) {
					// Speed is reported divided by 8, e.g. 400 reports 50. With the Wi-Fi limit of
					// 512 a result of 400 raises the alert; with the 3G limit of 256 it does not.
					IVIAnalyticsExtended.speedReport(daHelper.getWatchId(), (speed/8));
					if (speed < SPEED_LIMIT && mCurrentQuality != Quality.low) {
						isLowSpeed = true;
						showMessageDialog(getResources().getString(R.string.low_speed_alert), getResources().getString(R.string.alert_dialog_title), false);
						if (isShowControl){
							showPlayerControl();
						}
					}
				}
			});
		}
		mSpeedTest.runSpeedTest(5);
	}
	
	public void playVideo() {
		mSpinner.show();
		// A failure to find any playable file shows the error without a retry button.
		if (setVideoUri()){
			applySavedState(mVideoPlayerState);
			if (isLowSpeed && isShowControl){
				showPlayerControl();
				isLowSpeed = false;
			}
			prevSeconds = 0;
		} else {
			showConnectionError(getString(R.string.video_format_error), false);
		}
	}

	/**
	 * Tries the format for the current quality, then the entries after it in Content.MAS_QUALITY,
	 * then MP4-mobile and MP4-low-mobile, lowering mCurrentQuality to match. Example: a missing
	 * MP4-hi is replaced by the first later entry the video has. Returns false only when every
	 * step finds nothing.
	 */
	private boolean setVideoUri() {
		boolean isFormatOk = false;
	
		Content contentFile = video.getFileForFormat(getFileFormatBasedOnResilution());
		//поиск следующего доступного формата после выбранного
		for( int i=0; contentFile == null && i<Content.MAS_QUALITY.length;i++ ) {
			if(Content.MAS_QUALITY[i].equals(getFileFormatBasedOnResilution())) {
				for (int j=i+1; j <Content.MAS_QUALITY.length; j++ ){
					contentFile = video.getFileForFormat(Content.MAS_QUALITY[j]);
					if( contentFile != null) {
						break;
					}
				}
			}
		}
		if (contentFile == null) {
			mCurrentQuality = isWifi? Quality.low : Quality.medium;
			contentFile = video.getFileForFormat("MP4-mobile");
		}
		if (contentFile == null) {
			mCurrentQuality = Quality.low;
			contentFile = video.getFileForFormat("MP4-low-mobile");
		}
		// Refreshes the panel because the fallbacks above may have lowered the quality.
		panelControls.updateQuality();
		if (contentFile != null) {
			isFormatOk = true;
			isPreparing = true;
			mPlayerCurrentContentType = ContentType.video;			
			try{
				createVideoView();
				setVideoListeners();
				startLoadingTime = System.nanoTime();
				setVideoViewContent(Uri.parse(contentFile.url));
			}catch (NullPointerException npe) {
				createVideoView();
				setVideoListeners();
				setVideoViewContent(Uri.parse(contentFile.url));
			}
		} 
		return isFormatOk;
	}
	
	private void setVideoViewContent(Uri uri) {
		videoView.setVideoURI(uri);
		// VideoView keeps this start request and begins once the stream is prepared.
		videoView.start();	
	}
	private void resumeVideo() {
		mSpinner.show();
		
		// idle plays from scratch without prerolls or a speed test; video reloads the saved
		// position or closes the activity; adv does nothing.
		switch (mPlayerCurrentContentType) {
		case idle:
			playVideo();
			break;
		case video:
			if (setVideoUri()){
				applySavedState(mVideoPlayerState);
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void play(boolean fromUser) {
		// Only a user's play, while DAHelper still allows pauserolls, fetches one; each pauseroll
		// shown lowers maxPauserolls by one.
		if (fromUser && daHelper.maxPauserolls > 0 ) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					mSpinner.show();
		            super.onPreExecute(); 
				}
				@Override
				protected Void doInBackground(Void... params) {
					advBlock = daHelper.getAdv(Adv.AdvType.pauseroll);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					mSpinner.hide();
					if (advBlock != null && advBlock.size() > 0){
						daHelper.maxPauserolls--;
						panelControls.setVisibility(View.GONE);
						String timeLeftString = getResources().getString(R.string.adv_info, advBlock.getDuraton());
						advLeftTime.setText(timeLeftString);
						advControls.setVisibility(View.VISIBLE);
						// Pausing stops the timer, and the old view's listeners are detached
						// before its state is read and the view is replaced.
						pause(false);
						
						releaseVideoListeners();
						saveVideoPlayState();
						createVideoView();
						
						mPlayerCurrentContentType =ContentType.adv;
						mHandler.post(playAdvAction);
					
					} else {
						if (video != null) {
							playInternal();
						}
					}
					super.onPostExecute(result);
				}
			};
			task.execute();
		} else {
			if (video != null) {
				playInternal();
			}
		}
		
	}

	/**
	 * Restarts the buffering timer, which pause and stop cancel.
	 */
	private void playInternal() {
		videoView.start();
		videoView.requestFocus();

		panelControls.hideControlsNow();
		postUpdateUi();

		panelControls.updateUi();
		beginDetectLoading();
	}

	@Override
	public boolean startSeek() {
		// The returned flag goes back into stopSeek, so playback resumes only if it was running
		// before the seek.
		boolean playing = videoView.isPlaying();
		videoView.pause();
		mBufferCount = 0;
		return playing;
	}

	@Override
	public void stopSeek(boolean playing) {
		if (playing) {
			videoView.start();
		}

		videoView.requestFocus();

		panelControls.delayHideControls();
		postUpdateUi();
		panelControls.updateUi();
		
		
	}

	@Override
	public void seekTo(int millis) {
		videoView.seekTo(millis);
		mBufferCount = 0;
		// Restarts the stall window as at creation, so stalls right after a seek do not reach the
		// alert threshold.
		mLastBufferTime =  System.currentTimeMillis() + 3600000;
	}

	@Override
	public void pause(boolean fromUser) {
		videoView.pause();

		panelControls.delayHideControls();
		postUpdateUi();
		panelControls.updateUi();
		stopDetectLoading();
	}

	@Override
	public void stop() {
		// Exceptions from stopPlayback are ignored so the UI and timer cleanup below still run.
		try
		{
			videoView.stopPlayback();
		}
		catch(Exception e){}

		panelControls.delayHideControls();
		postUpdateUi();
		panelControls.updateUi();
		stopDetectLoading();
	}

	@Override
	public boolean isPlaying() {
		boolean retval = false;
		// Called from the timer thread as well; any exception reads as not playing.
		try
		{
			retval=videoView.isPlaying();
		}
		catch(Exception e){}
		return retval;
	}

	@Override
	public boolean canPlay() {
		return (video != null );
	}

	@Override
	public boolean canPause() {
		return videoView.canPause();
	}

	@Override
	public boolean canSeekForward() {
		return videoView.canSeekForward();
	}

	@Override
	public boolean canSeekBackward() {
		return videoView.canSeekBackward();
	}

	@Override
	public int getCurrentPosition() {
		int result=0;
		try
		{
			result=videoView.getCurrentPosition();
		}
		catch(Exception e)
		{
			Log.e(TAG,"getCurrentPosition err "+e.toString());
		}
		
		return result;
	}

	@Override
	public int getDuration() {
		// -1 signals that the duration could not be read.
		int retval=-1;
		try
		{
			retval = videoView.getDuration();
		}
		catch(Exception e){}

		return retval;
	}

	@Override
	public int getCurrentBuffer() {
		int posb;
		
		if (videoView != null) {
			int totalDuration = getDuration();
			posb = totalDuration * videoView.getBufferPercentage() / 100;		
			posb = posb - 12000;
			if (posb <= 0) {
				posb = getCurrentPosition();
			}
		} else {
			posb = getCurrentPosition();
		}
		return posb;
	}
	
	private void logBuffering(boolean val) {
		// Only changes of state are reported, and only while prepared; a non-null result from
		// endBuffering triggers the low-speed report.
		if (val != buffering) {
			if (video != null) {
				if (playerState == PLAYER_STATE_PREPARED) {
					buffering = val;
					if (buffering) {
						mAnalytics.startBuffering(getCurrentPosition()/1000);
					}
					else {
						if (mAnalytics.endBuffering(daHelper.getWatchId()) != null){
							daHelper.contentHelper().sendLowSpeedReport();
						}
					}
				}
			}
		}
	}
	
	protected void setIsLoading(boolean isBuffering) {
		if (isLoading != isBuffering) {
			// Stall counting happens only on a change to buffering while prepared and playing.
			// Example: a stall 3 minutes after the previous one brings the count to 2, which shows
			// the low-speed alert if quality is above low and no alert came in the last 10
			// minutes. A stall more than 10 minutes after the previous one resets the count.
			if (isShowControl && video != null && isBuffering && playerState == PLAYER_STATE_PREPARED && isPlaying()) {
				long time = System.currentTimeMillis();
				mBufferCount++;
				if ((time - mLastBufferTime) < 600000) {
					if (mBufferCount >= 2) {
						if ((getQuality() != Quality.low) && (time - mLastLowSpeedOverlayTime >600000)) {
							mLastLowSpeedOverlayTime = time;
							// setIsLoading is reached from the timer thread, so the dialog is
							// shown on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showMessageDialog(getResources().getString(R.string.low_speed_alert), getResources().getString(R.string.alert_dialog_title), false);
									if (isShowControl) {
										showPlayerControl();
									}
								}
							});
						}
						mBufferCount = 0;
					}
				} else {
					mBufferCount = 0;
				}
				mLastBufferTime = time; 
			}
			isLoading = isBuffering;
			if (!isLoading){
				// Ends the progress lock that applySavedState set.
				panelControls.unlockProgress();
			}
			postUpdateUi();
		}
	}
	
	protected void beginDetectLoading() {
		// Any earlier timer is cancelled so two tasks never poll at once; the first tick comes
		// after 10 ms.
		if (defineLoadingStateTimer != null) {
			defineLoadingStateTimer.cancel();
			defineLoadingStateTimer = null;
		}
		defineLoadingStateTimer = new Timer();
		defineLoadingStateTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				boolean isPlay = isPlaying();
				
				if (isPlay || isPreparing) {
					
					
					boolean isBuffering;
					
					int position = getCurrentPosition();
					int currentBuffer = getCurrentBuffer();
					int delta = position - lastPlayingPosition;
					
					int currentPosition = position / 1000;
					
					// Progress of more than 100 ms since the last tick means playing. Otherwise
					// playback counts as buffering once the position has reached the estimated
					// buffered end. Example: position 20000, previous 19950, buffer 288000 gives
					// false.
					isBuffering = (delta > 100)?false:((position >= currentBuffer)?true:false);
					

					// Analytics gets the raw estimate before it is overridden for hidden controls.
					logBuffering(isBuffering);
					
					if (isShowControl) {

						isBuffering = (delta > 100)?false:((position >= currentBuffer)?true:false);
					} else {
						// With controls disabled, the spinner follows isPreparing only.
						if (isPreparing){
							isBuffering = true;
						} else {
							isBuffering = false;
						}
					}
					
					if (isBuffering == false){
						if (mPlayerCurrentContentType == ContentType.video) {
							// At most one second is counted per tick. Example: prevSeconds 41 and
							// position 45.3 s count one second and set prevSeconds to 45. A
							// backward jump resets prevSeconds without counting.
							if (currentPosition>= prevSeconds + 1){
								prevSeconds = currentPosition;
								realContentPlayingSeconds += 1;
								mAnalytics.timeMarkVideo(daHelper.getWatchId(), currentPosition, (int)realContentPlayingSeconds);	
								Adv.AdvType advType = daHelper.handleVideoProgress(currentPosition,(int) realContentPlayingSeconds );
								if (advType != Adv.AdvType.unknown){
									// Runs from the timer thread; playAdv fetches the block in the
									// background and switches views in onPostExecute.
									playAdv(advType);
								}
							} else if (currentPosition > 0 && currentPosition - prevSeconds < 0){
								prevSeconds = currentPosition;
							}
						}
					}
					
					setIsLoading(isBuffering);

					lastPlayingPosition = position;
				}
			}
		}, 10, BUFFERIZATION_CHECK_PERIOD);
	}
		
	protected void stopDetectLoading() {
		// The timer is cancelled but the field is kept; beginDetectLoading replaces it.
		// setIsLoading(false) hides the spinner and unlocks progress.
		if (defineLoadingStateTimer != null) {
			defineLoadingStateTimer.cancel();
		}
		
		setIsLoading(false);		
	}
	
	
	@Override
	public void updateUi() {
		super.updateUi();
		
		// Refreshes the spinner, the ad countdown and the skip button from fields that AdvPlayer
		// callbacks update.
		if (isLoading) {
			mSpinner.show();
		} else {
			mSpinner.hide();
		}
		
		String timeLeftString = getResources().getString(R.string.adv_info, advTimeLeft);
		advLeftTime.setText(timeLeftString);
		
		advSkipBtn.setVisibility(canSkipAdv ? View.VISIBLE:View.GONE);
		
	}
		
	
	
	
	private GestureDetect gestureDetector;
	/**
	 * Starts one hour ahead, so time minus it exceeds 600000 only about 70 minutes after creation;
	 * until then setIsLoading shows no stall alert. The speed-test alert does not use it.
	 */
	private long mLastLowSpeedOverlayTime = System.currentTimeMillis() + 3600000;
	private int advTimeLeft;
	
	
	@Override
	public void onTap() {
		// During an ad a tap asks whether to open the ad's link; the link is kept in clickLink for
		// the dialog.
		if(mPlayerCurrentContentType == ContentType.adv) {
			if (advPlayer != null && advPlayer.clickLink() != null){
				clickLink = advPlayer.clickLink();
				showDialog(ADV_REQUEST_DIALOG_ID);
			}
		} else {
			// With the playlist button selected, a tap toggles the controls' auto-hide lock;
			// otherwise it shows the controls when they are allowed.
			if(panelControls.buttonPlaylist.isSelected()){
				if (panelControls.isLocked()) {
					panelControls.unlockAutoHide();
					panelControls.hideControlsAfter(100);
				} else {
					mHandler.sendEmptyMessage(MESSAGE_SHOW_CONTROLS);
					panelControls.lockAutoHide();
				}
			} else {
				if (isShowControl){
					mHandler.sendEmptyMessage(MESSAGE_SHOW_CONTROLS);
				}
			}
		}
	}
	
	@Override
	public void onVerticalSlide(boolean isUp, int y) {
	}
	
	@Override
	public void onHorizontalSlide(boolean isRight, int x) {
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle params) {
		switch (id) {
		case PLAY_ERROR_DIALOG_ID:
			final AlertDialog errorDialog = (AlertDialog) dialog;
			if ((video == null)||(getQuality()==Quality.low))
			{
				errorDialog.setMessage(getString(R.string.quality_error_dialog_message2,Quality.toString(getQuality()) ));
				Button button  = errorDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (button != null) {
					button.setVisibility(View.GONE);
				}				
			}
			else
			{
				errorDialog.setMessage(getString(R.string.quality_error_dialog_message,Quality.toString(getQuality()) ));
				errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.change_quality), 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quality();
					}
				});
			}
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog, params);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog result;
		
		switch (id) {
			case QUALITY_CHOICE_DIALOG_ID:{
				class QualityListItem {
					public QualityListItem(String name, Quality quality, int icon) {
						this.name = name;
						this.quality = quality;
						this.icon = icon;
					}
					String name;
					Quality quality;
					int icon;
				}
				final List<QualityListItem> qualityItems = new ArrayList<QualityListItem>(5);
				// hd and extra high are offered only on Wi-Fi and only when the video supports
				// them.
				if (video.isHdQualitySupport() && isWifi) {
					qualityItems.add(new QualityListItem(getString(R.string.quality_hd), Quality.hd, R.drawable.ic_high_quality));
				}
				if (video.isXHighQualitySupport() && isWifi) {
					qualityItems.add(new QualityListItem(getString(R.string.quality_extra_high), Quality.xHigh, R.drawable.ic_high_quality));
				}
				qualityItems.add(new QualityListItem(getString(R.string.quality_high), Quality.high, R.drawable.ic_high_quality));
				qualityItems.add(new QualityListItem(getString(R.string.quality_medium), Quality.medium, R.drawable.ic_medium_quality));
				qualityItems.add(new QualityListItem(getString(R.string.quality_low), Quality.low, R.drawable.ic_low_quality));
				
				final BaseAdapter baseAdapter = new BaseAdapter() {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.quality_dialog_item, null);
						TextView title = (TextView) retval.findViewById(R.id.quality_dialog_text);
						
						QualityListItem qualityListItem = qualityItems.get(position);
						title.setText(qualityListItem.name);
						
						ImageView thumb = (ImageView) retval.findViewById(R.id.quality_dialog_thumb);
						thumb.setImageResource(qualityListItem.icon);
						
						ImageView radio = (ImageView) retval.findViewById(R.id.quality_dialog_check_mark);
						// The check mark is recomputed on each getView, so it follows the current
						// quality.
						if(getQuality() == qualityListItem.quality) {
							radio.setImageResource(R.drawable.btn_radio_on);
						} else {
							radio.setImageResource(R.drawable.btn_radio_off);
						}
						
						return retval;
					}
					
					@Override
					public long getItemId(int position) {
						return position;
					}
					
					@Override
					public Object getItem(int position) {
						return null;
					}
					
					@Override
					public int getCount() {
						return qualityItems.size();
					}
				};
				
				final DialogInterface.OnClickListener filterDialogListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						baseAdapter.notifyDataSetInvalidated();
						
						// which is the row index, matching the order in which qualityItems were
						// added.
						switchQuality(qualityItems.get(which).quality);
					}
				};
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.quality_dialog_title);
				builder.setAdapter(baseAdapter, filterDialogListener);
				builder.setNegativeButton(R.string.cancel, null);
				builder.setCancelable(true);
				result = builder.create();
			}
			break;
		case PLAY_ERROR_DIALOG_ID:{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error_dialog_title);
			if ((video == null)||(getQuality()==Quality.low))
			{
				builder.setMessage(R.string.quality_error_dialog_message2);
			}
			else
			{
				builder.setMessage(getString(R.string.quality_error_dialog_message,Quality.toString(getQuality()) ));
				builder.setPositiveButton(R.string.change_quality, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quality();
					}
				});
			}
			// Not cancelable; Close finishes the activity, and the positive button opens the
			// quality chooser.
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			result = builder.create();
			}
			break;
		case ADV_REQUEST_DIALOG_ID:{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.adv_dialog_title);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					// Yes reports the click through handleClick, then opens the link saved in
					// onTap with an ACTION_VIEW intent.
					if (advPlayer != null && advPlayer.clickLink() != null){
						advPlayer.handleClick();
						Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(clickLink));
						NewPlayer.this.startActivity(browserIntent);
					}
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			result = builder.create();
			break;
		}
		default:
			result = super.onCreateDialog(id);
			break;
		}
		
		return result;
	}
	
	/**
	 * mHandler is created in onCreate, so these messages run on the main thread.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean retval = true;
		switch (msg.what) {
		case MESSAGE_SHOW_CONTROLS:{
				if(isShowControl){
					showPlayerControl();
				}
			break;
		}
		case MESSAGE_PLAY_VIDEO_WITH_SAVED_POS:
			// Shared retry path for onError, switchQuality and the error fragment; with no
			// playable file the activity closes.
			if (setVideoUri()){
				applySavedState(mVideoPlayerState);
			} else {
				finish();
			}
			
			break;
			
		default:
			retval = false;
		}
		
		return retval;
	}
	
	private void showPlayerControl() {
		PlayerPanel panel = getVisiblePanel();
		
		// When the controls are visible a call hides them at once. Otherwise they are shown for
		// CONTROLS_VISIBLE_DURATION.
		if (panel == panelControls) {
			panelControls.hideControlsAfter(0);
		}else{
			if (panelControls.isVisible()) {
				panelControls.hideControlsAfter(0);			
			}else {
				showPanel(null);
			}
			
			panelControls.showControls(CONTROLS_VISIBLE_DURATION);			
			postUpdateUi();
		}
	}


	@Override
	public void switchQuality(Quality quality) {
		showPanel(null);
		// Choosing the current quality only hides the panel. Otherwise the new quality is stored
		// for the user and the position is saved unless the player is in error; playback is then
		// stopped, retries are reset and the video is reloaded through the handler.
		if (mCurrentQuality != quality) {
			stopDetectLoading();
			mCurrentQuality = quality;
			mApp.user().setQuality(mCurrentQuality);
			
			if ( (video!=null) && (playerState != PLAYER_STATE_ERROR)) {
				savedVideoId = video.Id;
				mVideoPlayerState.load(videoView);
			}
			stop();
			playerState = PLAYER_STATE_IDLE;
			mRetryCount = 0;
			isPreparing = true;
			mHandler.sendEmptyMessage(MESSAGE_PLAY_VIDEO_WITH_SAVED_POS);
		}
	}

	
	@Override
	public void quality() {
		showDialog(QUALITY_CHOICE_DIALOG_ID);
		postUpdateUi();		
	}

	@Override
	public void playNext() {
		
	}

	@Override
	public void playBack() {
		
	}

	@Override
	public Quality getQuality() {
		return mCurrentQuality;
	}

	public int getMaxVolume() {
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public int getCurrentVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);		
	}
	
	public void setVolume(int percent) {
		// The argument is passed straight on as a volume index, so it must lie between 0 and
		// getMaxVolume(); flag 0 shows no system volume UI.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percent, 0);	
	}

	@Override
	public boolean isWifi() {
		return isWifi;
	}
	
	private void showConnectionError(String message, boolean needRetryBtn) {
		// onPositiveClick closes the activity and onNegativeClick resends the reload message; the
		// retry label is passed only when needRetryBtn is true.
		final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(getString(R.string.alert_dialog_title), message, getString(R.string.ok), needRetryBtn?getString(R.string.retry):null );
		dialogFragment.setOnBtnClickListener(new AlertDialogFragment.IOnClickListener() {
			@Override
			public void onPositiveClick() {
				finish();
			}
			@Override
			public void onNegativeClick() {
				mHandler.sendEmptyMessage(MESSAGE_PLAY_VIDEO_WITH_SAVED_POS);
			}
		});
		showFragmentDialog(dialogFragment, null);
	}

	
	@Override
	public void onBackClicked() {
    	// Locked controls block leaving; without controls the activity always closes.
    	if(panelControls!=null)
    	{
    		if (!panelControls.isLocked())
    		{
    			finish();
    		}
    	}
    	else
    	{
    		finish();
    	}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) ||
			(keyCode == KeyEvent.KEYCODE_HOME) ||
			(keyCode == KeyEvent.KEYCODE_MENU) ||
			(keyCode == KeyEvent.KEYCODE_SEARCH)) {
			
			// These system keys are consumed only while the controls are locked.
			return (panelControls != null) ? panelControls.isLocked() : false;
		}
		
		return false;
	}
	
	@Override
	public int getAdvLeftTime() {
		return advTimeLeft;
	}
	
	private void playAdv(Adv.AdvType advType) {
		// A mid-stream ad requested by the timer: the block is fetched off the main thread and,
		// when not empty, pauses the video and saves its state. A fresh view is then swapped in
		// and the ad plays; an empty block leaves the video as it is.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				mSpinner.show();
	            super.onPreExecute(); 
			}
			@Override
			protected Void doInBackground(Void... params) {
				advBlock = daHelper.getAdv(advType);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				mSpinner.hide();
				if (advBlock != null && advBlock.size() > 0){					
					panelControls.setVisibility(View.GONE);
					
					String timeLeftString = getResources().getString(R.string.adv_info, advBlock.getDuraton());
					advLeftTime.setText(timeLeftString);
					advControls.setVisibility(View.VISIBLE);
					
					pause(false);
					
					releaseVideoListeners();
					saveVideoPlayState();
					createVideoView();
					
					mPlayerCurrentContentType =ContentType.adv;
					mHandler.post(playAdvAction);
				
				} 
				super.onPostExecute(result);
			}
		};
		task.execute();
	}
}
