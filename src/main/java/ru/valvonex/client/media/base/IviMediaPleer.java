/*
 * Drives one video view through a numbered state machine and relays its events to optional outside
 * listeners. A call to play stores the start position and load listener, then a background thread
 * rebuilds the view on the UI thread through createNewMediaPlayer and sets state 2. After a
 * further one-second delay the URL is handed to the view. This object is registered as the view's
 * completion, error, buffering and prepared listener. onPrepared seeks to the stored position and
 * starts playback, and a wait timer begun when preparing starts raises a timeout error. Fields are
 * written from both the UI thread and background threads.
 */
package ru.valvonex.client.media.base;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class IviMediaPleer implements Parcelable, IPlayerInfo, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, VideoWaitTimer.OnVideoWaitListener {

    public static final int COUNT_BAD_BUFFERING = 3;

    /**
     * Each view built in createNewMediaPlayer gets the field instance of this listener, and that
     * instance starts the video wait timer when it is invoked.
     */
    public interface OnStartPreparingListener {
        void onStartPreparing();
    }

    /**
     * preload runs on a background thread before the prepared work is posted to the layout; onLoad
     * fires at most once per play, on prepare or on error, and the listener is then cleared.
     */
    public interface OnLoadListener {
        void onLoad();

        void preload();
    }

    /**
     * Invoked synchronously from setState on whatever thread changed the state, which includes the
     * background thread in initialize.
     */
    public interface OnStateChanged {
        void onStateChanged(int state);
    }

    /**
     * Only user-initiated seeks reach this; oldMillis comes from getRealCurrentPosition at the
     * moment of the seek.
     */
    public interface OnSeekListener {
        void onSeek(long oldMillis, int newMillis);
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnResumeListener {
        void onResume();
    }

    /**
     * Passed as the what code to onError when the wait timer reaches its timeout.
     */
    public static final int ERROR_TIMEOUT = 2004;

    /**
     * Replaced on each initInstance call; instances from create never touch it.
     */
    private static IviMediaPleer iviMediaPleer = null;

    public static synchronized void initInstance(IVcasBinder vcasBinder, IVideoViewFactory factory) {
        iviMediaPleer = new IviMediaPleer(vcasBinder, factory);
    }

    public static IviMediaPleer create(IVcasBinder vcasBinder, IVideoViewFactory factory) {
        return new IviMediaPleer(vcasBinder, factory);
    }

    private static synchronized IviMediaPleer getInstance() {
        if (iviMediaPleer == null) {
            // Thrown when getInstance is reached before any initInstance call.
            throw new RuntimeException("Need to be inited instance before. See method initInstance");
        } else {
            return iviMediaPleer;
        }
    }

    /** Плеер, в который отрисовывается видео. */
    private VideoViewI mMediaPlayer;
    /** layout. */
    private ViewGroup mSurfaceLayout = null;
    /**
     * Held while the prepared runnable delivers onLoad, resizes the surface and starts playback,
     * so two such runs never overlap.
     */
    private final Object syncObject = new Object();
    /** Состояние плеера. */
    private int mState = 0;
    /** Время паузы, если плеер приостанавливается. */
    private int mTimePaused = 0;
    /** Позиция, которая будет выставлена во время OnPrepered. */
    private int mSeekToAfterPrepereMillis = 0;
    /**
     * The URL last given to createNewMediaPlayer; resume re-initializes from it, and onCompletion
     * sets it to null.
     */
    private VideoUrl videoUrl = null;
    /** Слушатель, который срабатывает во время загрузки. */
    private OnLoadListener mOnLoad = null;
    /** Слушатель, который срабатывает при изменении состояния плеера. */
    private OnStateChanged mOnStateChanged = null;
    private OnResumeListener mOnResumeListener = null;
    private OnPauseListener mOnPauseListener = null;
    private OnSeekListener mOnSeek = null;
    private OnCompletionListener mOnCompletionListener = null;
    private OnErrorListener mOnErrorListener = null;
    private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    /**
     * Gives a second consumer the same buffering updates, called after the first listener.
     */
    private OnBufferingUpdateListener mOnBufferingUpdateListenerTwo = null;
    private OnInfoListener mOnInfoListener = null;

    private VideoWaitTimer.OnVideoWaitListener mOnVideoWaitListener;
    private OnPreparedListener onPreparedListener;

    private final IVcasBinder mVcasBinder;
    private final IVideoViewFactory factory;
    /**
     * When false, each new view gets a NullVcasBinder, whose vcasBind returns true without doing
     * anything.
     */
    private boolean mDoVcasBind = true;
    private boolean mCanPlayInBackground = false;
    private VideoWaitTimer mVideoWaitTimer;
    private volatile boolean isNeedReload = false;

    /**
     * Compared for equality with the progress VideoWaitTimer reports to onVideoWait, which is
     * logged as seconds: 30 on Wi-Fi, 60 otherwise.
     */
    private static final int TIMEOUT_WIFI = 30;
    private static final int TIMEOUT_MOBILE = 60;

    /**
     * Rebuilds instances through the parcel constructor, so restored players have no binder and no
     * factory.
     */
    public static final Parcelable.Creator<IviMediaPleer> CREATOR = new Parcelable.Creator<IviMediaPleer>() {
        @Override
        public IviMediaPleer createFromParcel(final Parcel source) {
            return new IviMediaPleer(source);
        }

        @Override
        public IviMediaPleer[] newArray(final int size) {
            return new IviMediaPleer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public MediaPlayer getMediaPleer() {
        // Null when no view has been built yet.
        return null == mMediaPlayer ? null : mMediaPlayer.getMediaPlayer();
    }

    public void setDoVcasBind(final boolean doVcasBind) {
        mDoVcasBind = doVcasBind;
    }

    public void setCanPlayInBackground(final boolean canPlayInBackground) {
        mCanPlayInBackground = canPlayInBackground;
    }

    /**
     * Reads state, seek position, paused time and URL in the same order writeToParcel writes them;
     * the binder and factory stay null here.
     */
    private IviMediaPleer(final Parcel parcel) {
        mVcasBinder = null;
        factory = null;
        createNewMediaPlayer(new VideoUrl());
        mQualityCenter = new QualityCenter();
        mState = parcel.readInt();
        mSeekToAfterPrepereMillis = parcel.readInt();
        mTimePaused = parcel.readInt();
        videoUrl = parcel.readParcelable(VideoUrl.class.getClassLoader());
    }

    /**
     * createNewMediaPlayer runs before the binder and factory are assigned, but no surface layout
     * is set yet, so its view-building runnable skips its body.
     */
    private IviMediaPleer(final IVcasBinder vcasBinder, final IVideoViewFactory vf) {
        createNewMediaPlayer(new VideoUrl());
        mVcasBinder = vcasBinder;
        factory = vf;
        mQualityCenter = new QualityCenter();
    }


    /**
     * onCompletion writes mState directly, so that change reaches no listener; every other change
     * goes through here.
     */
    private void setState(final int state) {
        mState = state;
        if (mOnStateChanged != null) {
            mOnStateChanged.onStateChanged(mState);
        }
    }

    public void setOnPauseListener(final OnPauseListener onPauseListener) {
        this.mOnPauseListener = onPauseListener;
    }

    public void setOnResumeListener(final OnResumeListener onResumeListener) {
        this.mOnResumeListener = onResumeListener;
    }

    public void setOnSeek(final OnSeekListener mOnSeek) {
        this.mOnSeek = mOnSeek;
    }

    /**
     * Failures are logged, not thrown; stop and onCompletion post this to the UI thread.
     */
    private void clearSurfaces() {
        if (mSurfaceLayout != null) {
            try {
                mSurfaceLayout.removeAllViews();
            } catch (Exception e) {
                L.e(e);
            }
        }
    }

    public void setOnVideoWaitListener(final VideoWaitTimer.OnVideoWaitListener onVideoWaitListener) {
        mOnVideoWaitListener = onVideoWaitListener;
    }

    public void setOnStateChanged(final OnStateChanged onStateChanged) {
        mOnStateChanged = onStateChanged;
    }

    public void setOnCompletionListener(final OnCompletionListener mOnCompletionListener) {
        this.mOnCompletionListener = mOnCompletionListener;
    }

    public void setOnErrorListener(final OnErrorListener mOnErrorListener) {
        this.mOnErrorListener = mOnErrorListener;
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener mOnBufferingUpdateListener) {
        this.mOnBufferingUpdateListener = mOnBufferingUpdateListener;
    }

    public void setOnBufferingUpdateListenerTwo(final OnBufferingUpdateListener mOnBufferingUpdateListener) {
        this.mOnBufferingUpdateListenerTwo = mOnBufferingUpdateListener;
    }

    public void setOnInfoListener(final OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * Order must match the parcel constructor; listeners, view and layout are not saved.
     */
    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        dest.writeInt(mState);
        dest.writeInt(mSeekToAfterPrepereMillis);
        dest.writeInt(mTimePaused);
        dest.writeParcelable(videoUrl, 0);
    }

    public void onSaveInstanceState(final Bundle out) {
    }

    public void onRestoreInstanceState(final Bundle in) {
    }

    /**
     * Returns the start position from the latest play or parcel restore, not the live position.
     */
    public long getSeekToMillisAftrPlay() {
        return mSeekToAfterPrepereMillis;
    }


    private void initSlowInternet() {
    }

    private QualityCenter mQualityCenter;

    public QualityCenter getQualityCenter() {
        return mQualityCenter;
    }

    /**
     * Shared by all instances and overwritten on every onPrepared, set to 0 when that call gets no
     * player.
     */
    public static int videoWidth = 0;
    public static int videoHeight = 0;

    /**
     * @param videoUrl
     *            - адрес видео.
     * @param progress
     *            - позиция в миллисекундах, с которой начнется воспроизведение.
     * @param onLoad
     *            - слушатель загрузки.
     */
    public void play(final VideoUrl videoUrl, final int progress, final OnLoadListener onLoad) {
        L.d("Url: ", videoUrl.url);
        initSlowInternet();
        // Both are stored before initialize so they are in place when the new view reports
        // prepared.
        mOnLoad = onLoad;
        mSeekToAfterPrepereMillis = progress;
        initialize(videoUrl);
    }

    /** Воспроизвидение видео */
    private void play() {
        // Example: after play(url, 15000, l) reaches PREPARED, this seeks to 15000, starts, and
        // records 15000 as the resume point.
        if (mState == STATE_PREPARED || mState == STATE_STOPPED || mState == STATE_PAUSED) {
            mTimePaused = mSeekToAfterPrepereMillis;
            mMediaPlayer.seekTo(mSeekToAfterPrepereMillis);
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    /** Пауза воспроизведения видео. */
    public void pause(final boolean isNativePause) {
        // Pausing in any other state does nothing; the recorded position lets resume seek back to
        // it.
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mTimePaused = mMediaPlayer.getCurrentPosition();
            setState(STATE_PAUSED);

            if (mOnPauseListener != null) {
                mOnPauseListener.onPause();
            }
        }
    }

    /** Включить воспроизведение видео. */
    public void resume() {
        L.e("state = ", mState);
        // Starts first and then seeks to the recorded position.
        if (mState == STATE_PAUSED) {
            mMediaPlayer.start();
            mMediaPlayer.seekTo(mTimePaused);
            setState(STATE_PLAYING);

            if (mOnResumeListener != null) {
                mOnResumeListener.onResume();
            }
        } else if (!mCanPlayInBackground && (mState == STATE_NO_INIT || mState == 2)) {
            initialize(videoUrl);
        }
    }

    /** Остановка воспроизведения видео. */
    public void stop() {
        stopVideoWaitTimer();
        // HAS_STOP is not among the states private play accepts, so the player stays stopped until
        // it is initialized again; the surface layout must be set and hold an Activity context.
        if (mState == STATE_PLAYING || mState == STATE_STOPPED || mState == STATE_PAUSED) {
            mMediaPlayer.stopPlayback();
            setState(STATE_HAS_STOP);
            final Activity activity = (Activity) mSurfaceLayout.getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearSurfaces();
                }
            });
        }
    }

    /**
     * @param millisec
     *            - позиция в миллисекундах.
     * @param fromUser - пришел ли изменение от пользователя
     */
    public void seekToMillisec(final int millisec, final boolean fromUser) {
        // Ignored in NO_INIT, state 2, HAS_STOP and ERROR; mTimePaused follows the seek so a
        // paused player resumes at the new point.
        if (mState == STATE_PREPARED || mState == STATE_PLAYING || mState == STATE_PAUSED || mState == STATE_STOPPED) {
            initSlowInternet();

            if (mOnSeek != null && fromUser) {
                mOnSeek.onSeek(getRealCurrentPosition(), millisec);
            }
            mTimePaused = millisec;
            mMediaPlayer.seekTo(millisec);
        }
    }

    /**
     * @param percent
     *            - значение от 0 до 100.
     * @param fromUser - пришел ли изменение от пользователя
     */
    public void seekTo(final float percent, final boolean fromUser) {
        if (mState == STATE_PREPARED || mState == STATE_PLAYING || mState == STATE_PAUSED || mState == STATE_STOPPED) {
            initSlowInternet();
            // Example: duration 120000 and percent 25 give 120000 / 100 × 25 = 30000 ms.
            final int millisec = (int) (mMediaPlayer.getDuration() / 100f * percent);

            if (mOnSeek != null && fromUser) {
                mOnSeek.onSeek(getRealCurrentPosition(), millisec);
            }

            mTimePaused = millisec;
            mMediaPlayer.seekTo(millisec);
        }
    }

    @Override
    public boolean isPlayBack() {
        return mState == STATE_PLAYING;
    }

    @Override
    public int getRealCurrentPosition() {
        try {
            if (mState == STATE_PAUSED || mState == STATE_STOPPED || mState == STATE_PLAYING || mState == STATE_HAS_STOP) {
                // A reported 0 falls back to the start position: after play with progress 15000, a
                // view still at 0 yields 15000. Other states or an exception also return the start
                // position.
                final int currentPosition = (mMediaPlayer.getCurrentPosition() == 0) ? mSeekToAfterPrepereMillis : mMediaPlayer.getCurrentPosition();
                L.d("RECOMMEND current position: " + currentPosition);
                L.d("RECOMMEND duration: " + getRealDuration());
                return currentPosition;
            }
        } catch (final Exception e) {
            L.e(e);
        }
        return mSeekToAfterPrepereMillis;
    }

    /** Возвращает продолжительность видео. */
    @Override
    public int getRealDuration() {
        // PREPARED is not in this list, so duration reads 0 until playback starts.
        return mState == STATE_PAUSED || mState == STATE_STOPPED || mState == STATE_PLAYING || mState == STATE_HAS_STOP ? mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentBuffer() {
        int currentBufferPosition = 0;
        if (mMediaPlayer != null) {
            // Example: duration 200000 at 40% buffered gives 80000; a non-positive result, as with
            // an unknown duration, falls back to the current position.
            currentBufferPosition = mMediaPlayer.getDuration() * mMediaPlayer.getBufferPercentage() / 100;

            if (currentBufferPosition <= 0) {
                currentBufferPosition = mMediaPlayer.getCurrentPosition();
            }
        }

        return currentBufferPosition;
    }

    /**
     * @param videoUrl
     *            - адрес видео.
     *
     */
    private void initialize(final VideoUrl videoUrl) {
        // Runs on a new thread; once createNewMediaPlayer returns, state 2 marks the fresh view
        // that onPrepared and resume look for. On an exception the state is left as it was.
        new Thread() {
            @Override
            public void run() {
                try {
                    createNewMediaPlayer(videoUrl);
                    setState(2);
                } catch (final Exception e) {
                    L.e(e);
                }
            }
        }.start();
    }

    @Override
    public int getState() {
        return mState;
    }


    /**
     * Swaps in a new view for the current URL and carries over the old view's state. It touches
     * views directly, so it must run on the UI thread with a surface layout set.
     */
    public void recreateVideoView() {
        final IVcasBinder binder;
        if (mDoVcasBind) {
            binder = mVcasBinder;
        } else {
            binder = new NullVcasBinder();
        }
        final VideoViewI newView = factory.getVideoViewByType(videoUrl, mSurfaceLayout.getContext(), binder);
        newView.copyState(mMediaPlayer);
        mMediaPlayer = newView;
        mSurfaceLayout.removeAllViews();
        mSurfaceLayout.addView(mMediaPlayer.getView());
    }


    /**
     * @param videoUrl
     *            - адрес видео.
     */
    public void createNewMediaPlayer(final VideoUrl videoUrl) {
        // stop any existing wait-for-video timer because we are releasing the
        // player
        stopVideoWaitTimer();
        isNeedReload = false;

        this.videoUrl = videoUrl;
        // Only runs when a surface layout is set: it stops and clears the old view, builds a new
        // one, registers this object's listeners on it and attaches it.
        Runnable createNewMediaPleer = new Runnable() {
            @Override
            public void run() {
                if (mSurfaceLayout != null) {
                    try {
                        if (mMediaPlayer != null) {
                            try {
                                mMediaPlayer.stopPlayback();
                                clearSurfaces();
                            } catch (final Exception e) {
                                L.e("error", e);
                            }
                        }
                        // Set before building, so a failed build leaves NO_INIT, from which resume
                        // can re-initialize.
                        setState(STATE_NO_INIT);

                        final IVcasBinder binder;
                        if (mDoVcasBind) {
                            binder = mVcasBinder;
                        } else {
                            binder = new NullVcasBinder();
                        }
                        mMediaPlayer = factory.getVideoViewByType(videoUrl, mSurfaceLayout.getContext(), binder);
                        L.d("Created player ", mMediaPlayer.getMediaPlayer(), " for url ", videoUrl.url);
                        mMediaPlayer.setOnCompletionListener(IviMediaPleer.this);
                        mMediaPlayer.setOnErrorListener(IviMediaPleer.this);
                        mMediaPlayer.setOnBufferedListener(IviMediaPleer.this);
                        mMediaPlayer.setOnPreparedListener(IviMediaPleer.this);
                        mMediaPlayer.setCanPlayInBackground(mCanPlayInBackground);
                        mMediaPlayer.setOnStartPreparingListener(mOnStartPreparingListener);
                    } catch (Exception e) {
                        L.e(e);
                    }

                    // Leaves the new view as the only child; onPrepared reads child 0 as the
                    // SurfaceView.
                    if (mSurfaceLayout.getChildCount() != 0) {
                        mSurfaceLayout.removeAllViews();
                    }
                    mSurfaceLayout.addView(mMediaPlayer.getView());
                }
            }

        };

        final Activity activity;
        if (mSurfaceLayout == null) {
            activity = null;
        } else {
            activity = (Activity) mSurfaceLayout.getContext();
        }
        BaseUtils.runOnUiWait(activity, createNewMediaPleer);
        // Snapshot used later to tell whether a newer call has replaced the view in the meantime.
        final VideoViewI videoView = mMediaPlayer;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Debug emulation flags add an extra delay before the fixed one-second wait;
                    // an interrupted sleep is ignored.
                    if ((BaseBuildConfiguration.emulateQualityAutodecrease && countOfDecreases == 0) || BaseBuildConfiguration.emulateVerySlowInternet || BaseBuildConfiguration.emulateSlowVideoLoading)
                        Thread.sleep(BaseBuildConfiguration.timeOfLoading);
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                BaseUtils.runOnUiWait(activity, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Empty URLs are skipped, as is a stale call whose view has since been
                            // replaced; files from local storage get FILE_OFFSET.
                            if (!TextUtils.isEmpty(videoUrl.url) && (videoView == mMediaPlayer)) {
                                if (videoUrl.isLocalStorage) {
                                    mMediaPlayer.setVideoPath(videoUrl.url, FILE_OFFSET);
                                } else {
                                    mMediaPlayer.setVideoPath(videoUrl.url);
                                }
                            }
                        } catch (Exception e) {
                            L.e(e);
                        }
                    }
                });
            }
        }.start();
    }

    /** Начать отсчет времени ожидания видео. */
    private void startVideoWaitTimer() {
        // Stopping first keeps only one timer counting; the new timer reports to this object's
        // onVideoWait.
        stopVideoWaitTimer();
        mVideoWaitTimer = null;

        if (mMediaPlayer != null) {
            mVideoWaitTimer = new VideoWaitTimer(mMediaPlayer.getMediaPlayer(), this);
            mVideoWaitTimer.startVideoWaitTimer();
        }
    }

    /**
     * @param surfaceLayout
     *            - layout для {@link SurfaceView}.
     */
    public void setSurfaceLayout(final ViewGroup surfaceLayout) {
        // Must be set before play for any view to be built; stop, onCompletion and
        // createNewMediaPlayer cast its context to Activity.
        mSurfaceLayout = surfaceLayout;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        stopVideoWaitTimer();
        isNeedReload = false;

        // A pause before the first position update resumes from the start position.
        mTimePaused = mSeekToAfterPrepereMillis;

        videoWidth = (mp == null) ? 0 : mp.getVideoWidth();
        videoHeight = (mp == null) ? 0 : mp.getVideoHeight();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (syncObject) {
                    if (mOnLoad != null) {
                        mOnLoad.onLoad();
                        mOnLoad = null;
                    }

                    if (videoWidth > 0 && videoHeight > 0 && mSurfaceLayout != null) {
                        int screenWidth = mSurfaceLayout.getMeasuredWidth();
                        int screenHeight = mSurfaceLayout.getMeasuredHeight();

                        // Clears the low five bits to round the width down to a multiple of 32:
                        // 1080 becomes 1056. The surface is resized only when the width was not
                        // already a multiple.
                        int modulowidth = screenWidth & ~(0x1F);

                        // The cast assumes the factory's view is a SurfaceView placed as the first
                        // child.
                        SurfaceView surf = (SurfaceView) mSurfaceLayout.getChildAt(0);

                        if ((screenWidth != modulowidth) && (null != surf)) {
                            ViewGroup.LayoutParams lp = surf.getLayoutParams();
                            lp.height = screenHeight;
                            lp.width = modulowidth;
                            surf.setLayoutParams(lp);
                            surf.requestLayout();
                            surf.getHolder().setFixedSize(modulowidth, screenHeight);
                        }
                    }

                    // State 2 means the view came from initialize, so it moves to PREPARED and
                    // plays. Any other state skips the state change and seeks and starts directly.
                    if (mState == 2) {
                        setState(STATE_PREPARED);
                        play();
                    } else {
                        mMediaPlayer.seekTo(mSeekToAfterPrepereMillis);
                        mMediaPlayer.start();
                    }
                }
            }
        };

        // With a load listener and a layout, preload runs on a background thread and the work is
        // posted to the layout's queue; otherwise it runs at once on this thread.
        if (mOnLoad != null && mSurfaceLayout != null) {
            new Thread() {
                @Override
                public void run() {
                    if (mOnLoad != null) {
                        mOnLoad.preload();
                    }
                    mSurfaceLayout.post(runnable);

                }
            }.start();
        } else {
            runnable.run();
        }

        // Called without waiting for the posted work, so it can run before playback starts.
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
    }

    /**
     * Passed with the path of files from local storage.
     */
    public static final int FILE_OFFSET = 61;
    /**
     * State values; 2 has no constant but is set by initialize and checked in resume and
     * onPrepared.
     */
    private static final int STATE_NO_INIT = 0;
    public static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_HAS_STOP = 5;
    private static final int STATE_PAUSED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_ERROR = 9;

    /**
     * The only check here is the quality-decrease emulation, which adds the extra load delay while
     * this is 0.
     */
    public static int countOfDecreases = 0;

    @Override
    public void onVideoWait(final int progress, final MediaPlayer mp) {
        final Context context = Presenter.getInst().getApplicationContext();
        // The timeout is chosen on every tick from the current connection, and the error fires
        // only on the tick that equals it. Example: on Wi-Fi, tick 30 calls onError with
        // ERROR_TIMEOUT, which also stops the timer.
        final int timeout = BaseUtils.isConnectedWifi(context) ? TIMEOUT_WIFI : TIMEOUT_MOBILE;
        if (progress == timeout) {
            L.d("Waiting for video ", progress, " seconds");
            onError(mMediaPlayer.getMediaPlayer(), ERROR_TIMEOUT, 0);
        }

        // Every tick is forwarded, including the one that caused the timeout.
        if (mOnVideoWaitListener != null) {
            mOnVideoWaitListener.onVideoWait(progress, mp);
        }
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }

        if (mOnBufferingUpdateListenerTwo != null) {
            mOnBufferingUpdateListenerTwo.onBufferingUpdate(mp, percent);
        }
    }

    /**
     * The reference is kept here; startVideoWaitTimer discards it before making a new timer.
     */
    private void stopVideoWaitTimer() {
        if (null != mVideoWaitTimer) {
            mVideoWaitTimer.stopVideoWaitTimer();
        }
    }

    OnStartPreparingListener mOnStartPreparingListener = new OnStartPreparingListener() {
        @Override
        public void onStartPreparing() {
            startVideoWaitTimer();
        }
    };

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // Stopping the timer and releasing the load listener first keeps a UI that waits for
        // onLoad from hanging.
        stopVideoWaitTimer();
        isNeedReload = false;

        if (mOnLoad != null) {
            mOnLoad.onLoad();
            mOnLoad = null;
        }

        L.e("error ", mp, " ", what, " ", extra);
        setState(STATE_ERROR);

        // The view is rebuilt with a fresh VideoUrl, which also replaces the stored URL. With a
        // layout set, listeners see state 9 and then 0.
        createNewMediaPlayer(new VideoUrl());
        // Returns false when no outer listener handles the error; for MediaPlayer this makes the
        // platform also call onCompletion.
        return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        L.e("onCOMPLETION");
        // The surface layout must be set and hold an Activity context.
        mState = STATE_HAS_STOP;
        final Activity activity = (Activity) mSurfaceLayout.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearSurfaces();
            }
        });
        isNeedReload = false;
        // Cleared before the listener, which may start the next file on another thread.
        videoUrl = null;
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        // Returns false when no listener is set.
        return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
    }
}
