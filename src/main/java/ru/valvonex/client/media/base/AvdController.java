package ru.valvonex.client.media.base;

import android.media.MediaPlayer;
import android.os.Parcelable;
import android.webkit.URLUtil;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.model.value.AvdList;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.L;

/**
 * Реализует воспроизведение рекламы.
 */
public class AvdController extends GrandValue implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
        , IviMediaPleer.OnResumeListener, AvdBlock.AdvBlockStateListener
        , IviMediaPleer.OnPauseListener, IviMediaPleer.OnLoadListener, IviMediaPleer.OnSeekListener
        , MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, Parcelable, VideoWaitTimer.OnVideoWaitListener {

    /**
     * Each ad state has its own value. isAdvPlayingNow treats states 2 to 5 as ads.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_PLAY_VIDEO = 1;
    public static final int STATE_PLAY_PREROLL = 2;
    public static final int STATE_PLAY_POSTROLL = 3;
    public static final int STATE_PLAY_MIDROLL = 4;
    public static final int STATE_PLAY_PAUSEROLL = 5;

    @Value
    private IviMediaPleer mediaPlayer;
    @Value
    private VideoFull videoFull;
    @Value
    private RpcContext rpcContext;
    @Value
    private IVideoStatistics statistics;
    @Value
    private Video video;
    private OnControllerListener onControllerListener;
    @Value
    private boolean isWork = true;
    @Value
    public AvdBlock currentAvdBlock = null;
    private boolean isTrailer;

    @Value
    private AvdBlock preroll;
    @Value
    private AvdBlock[] midlrolls;
    @Value
    private AvdBlock[] pauserolls;
    @Value
    private AvdBlock postroll;


    @Value
    private int mState = STATE_NONE;//состояние плеера(т.е иетмы , реклама).
    @Value
    private int currentSecPauseMainVideo = 0;
    @Value
    private int currentPauseroll = 0;//текущий паузередж.


    /**
     * Re-arms every block and registers this controller as their listener again. Null arrays and
     * null entries are skipped.
     */
    public void setIsWork() {
        isWork = true;

        setIsWork(preroll);
        setIsWork(midlrolls);
        setIsWork(pauserolls);
        setIsWork(postroll);
        setIsWork(currentAvdBlock);
    }

    private void setIsWork(AvdBlock[] mass) {

        if (mass != null) {
            for (AvdBlock avdBlock : mass) {
                if (avdBlock != null) {
                    avdBlock.setWork();
                    avdBlock.setAdvBlockStateListener(this);
                }
            }
        }
    }

    private void setIsWork(AvdBlock avdBlock) {

        if (avdBlock != null) {
            avdBlock.setWork();
            avdBlock.setAdvBlockStateListener(this);
        }
    }

    public int getTimePause() {
        return currentSecPauseMainVideo;
    }

    public void setData(OnControllerListener onActionListener) {
        this.onControllerListener = onActionListener;
    }

    public void startBuffering(boolean first) {
        L.d(1, "");
        if (!isAdvPlayingNow()) {
            // Only the first buffering marks the start-of-playback event.
            if (first) waitingForStart = true;

            stopWatch.pause();
            startBufferingTime = System.currentTimeMillis();
        }
    }

    public void endBuffering() {
        L.d(1, "");
        if (!isAdvPlayingNow()) {

            stopWatch.start();
            // Buffering length rounded to whole seconds, for example 2600 ms gives 3.
            int duration = Math.round((System.currentTimeMillis() - startBufferingTime) / 1000f);

            L.d(1, "Current thread: " + Thread.currentThread().getName() + " Duration: " + duration + " StartBufferingTime: " + startBufferingTime);

            synchronized (sync) {
                correctStopWatch();

                int currentTime = (int) Math.round(mediaPlayer.getRealCurrentPosition() / 1000.0);
                int allTime = stopWatch.getElapsedTimeSecs();

                // Only one event per buffering end, with start first, then seek, then plain
                // buffering. Each flag is cleared after use.
                if (waitingForStart) {
                    waitingForStart = false;
                    // -1 means markStartTime or startBuffering never ran, so no start loading time
                    // is sent.
                    if (startBufferingTime != -1) {
                        statistics.sendStartLoadingTime(rpcContext, currentTime, duration, allTime, videoUrl.type);
                    }
                } else if (waitingForSeek) {
                    waitingForSeek = false;
                    statistics.sendSeekBufferingTime(rpcContext, currentTime, duration, allTime, videoUrl.type);
                } else {
                    statistics.sendBufferedEvent(rpcContext, currentTime, duration, allTime, videoUrl.type);
                }
            }
        }
    }

    private void correctStopWatch() {
        int currentPos = mediaPlayer.getRealCurrentPosition();

        if (!isAdvPlayingNow()) {
            int pos = (int) stopWatch.getElapsedTime();
            // Drift is corrected only when it is under one second, so a seek does not get counted
            // as watch time. Player at 65400 ms and stopwatch at 65100 ms adds 300; player at
            // 120000 ms against 65000 ms changes nothing.
            if (Math.abs(currentPos - pos) < 1000) {
                stopWatch.addCorrection(currentPos - pos);
            }
        }
    }

    private final StopWatch stopWatch = new StopWatch();
    private boolean waitingForSeek = false;
    @Value
    private long startBufferingTime = -1;
    @Value
    private boolean waitingForStart = false;

    /**
     * Static, so one lock is shared by every controller instance.
     */
    public static final Object sync = new Object();

    public boolean isAdvPlayingNow() {
        boolean isAdvPlayingNow;
        switch (mState) {
            case AvdController.STATE_PLAY_PREROLL:
            case AvdController.STATE_PLAY_MIDROLL:
            case AvdController.STATE_PLAY_PAUSEROLL:
            case AvdController.STATE_PLAY_POSTROLL:
                isAdvPlayingNow = true;
                break;
            default:
                isAdvPlayingNow = false;
                break;
        }

        return isAdvPlayingNow;
    }

    @Override
    public void onVideoWait(int time, MediaPlayer mediaPlayer) {
        // Statistics are sent only when the wait reaches exactly TIME_WAIT.
        if (statistics != null && time == TIME_WAIT) {
            statistics.sendTimeWaitVideoEnd(videoFull);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingValue) {
        if (onControllerListener != null) {
            onControllerListener.onBufferingUpdate(mediaPlayer, bufferingValue);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Always false, so MediaPlayer info events are left unhandled.
        boolean isWillHandle = false;

        return isWillHandle;
    }

    @Override
    public void preload() {
    }

    public void markStartTime() {
        L.d(1, "");
        startBufferingTime = System.currentTimeMillis();
    }

    @Override
    public void onLoad() {
        onControllerListener.onLoad();
    }

    @Override
    public void onSeek(long startPosition, int seekPosition) {
        L.d();
        // Makes the next endBuffering report a seek buffering event.
        waitingForSeek = true;
        onControllerListener.onSeek(startPosition, seekPosition);
    }

    public static final int TIME_WAIT = 10;

    private void setState(int state) {
        mState = state;
        onControllerListener.onPlayStateChanged(mState);
    }

    public int getState() {
        return mState;
    }

    @Value
    private int currentQuality = 0;

    public AvdController() {
    }

    public AvdController(IviMediaPleer mediaPlayer, VideoFull info, Video video, RpcContext context, IVideoStatistics stat, OnControllerListener onLoadListener, int startSec, boolean isAdvShow, RpcAvdContextFactory contextFactory, IAdvDatabase.Factory advDbFactory) {
        this.mediaPlayer = mediaPlayer;
        this.videoFull = info;
        rpcContext = context;
        statistics = stat;
        this.video = video;
        onControllerListener = onLoadListener;

        // Ads are built only when both the build setting and the caller allow them. Otherwise
        // every block stays null.
        if (!BaseBuildConfiguration.showAdvertisement || !isAdvShow) {
            isAdvShow = false;
        } else {
            isAdvShow = true;
        }

        // Block type numbers: 1 preroll, 3 midroll, 2 pauseroll, 4 postroll. onStart and onFinish
        // switch on the same numbers.
        preroll = !isAdvShow ? null : new AvdBlock(this.mediaPlayer, AvdList.TYPE_PREROLL, video.id, info, context, stat, contextFactory, advDbFactory);
        L.e("midlerolls info: ", info.midroll);
        if (info.midroll != null && isAdvShow) {

            // One block per midroll entry, index-aligned with info.midroll, which tick relies on.
            midlrolls = new AvdBlock[info.midroll.length];

            for (int i = 0; i < info.midroll.length; i++) {
                L.e("midle = ", info.midroll[i]);
                midlrolls[i] = new AvdBlock(this.mediaPlayer, AvdList.TYPE_MIDROLL, video.id, info, context, stat, contextFactory, advDbFactory);
            }
        } else {
            midlrolls = null;
        }

        // Zero or -1 means no pauserolls.
        if (info.max_pauserolls != -1 && info.max_pauserolls > 0 && isAdvShow) {

            pauserolls = new AvdBlock[info.max_pauserolls];
            for (int i = 0; i < info.max_pauserolls; i++) {
                pauserolls[i] = new AvdBlock(this.mediaPlayer, AvdList.TYPE_PAUSEROLL, video.id, info, context, stat, contextFactory, advDbFactory);
            }
        } else {
            pauserolls = null;
        }
        postroll = !isAdvShow ? null : new AvdBlock(this.mediaPlayer, AvdList.TYPE_POSTROLL, video.id, info, context, stat, contextFactory, advDbFactory);
        currentSecPauseMainVideo = startSec;
        currentPauseroll = 0;
    }

    public AvdList getCurrentAvdList() {
        AvdList ret = null;
        switch (mState) {
            case STATE_PLAY_PAUSEROLL:
            case STATE_PLAY_MIDROLL:
            case STATE_PLAY_POSTROLL:
            case STATE_PLAY_PREROLL:
                if (currentAvdBlock != null) ret = currentAvdBlock.getAvdList();
                break;
        }
        return ret;
    }

    public Avd getCurrentAvdObject() {
        AvdList avdList = getCurrentAvdList();
        int current = getCurrentAvd();
        // Returns null when no ad list is current or the index is past its end.
        return avdList == null || current >= avdList.avds.length ? null : avdList.avds[current];
    }

    public String getCurrentAvdLink() {
        AvdList avdList = getCurrentAvdList();
        int current = getCurrentAvd();

        return avdList == null || current >= avdList.avds.length ? null : avdList.avds[current].link;
    }

    public void skipAvd() {
        if (currentAvdBlock != null)
            currentAvdBlock.onCompletionUser(mediaPlayer.getMediaPleer());
        if (getCurrentAvdList() != null) {
            getCurrentAvdList().avds[0].avdStatistics.sendAvdSkip(getCurrentAvdList().type);

        }

    }

    public void skipAvdBlock() {
        if (currentAvdBlock != null) currentAvdBlock.finish();
    }

    public boolean currentCanSkip() {
        int curTime = mediaPlayer.getRealCurrentPosition() / 1000;
        AvdList avdList = getCurrentAvdList();
        int current = getCurrentAvd();

        // Strictly greater: with skipTime 5 the ad becomes skippable at second 6.
        return avdList != null && current < avdList.avds.length && avdList.avds[current].can_skip && curTime > avdList.avds[current].skipTime;
    }

    public int getCountAvd() {
        AvdList avdList = getCurrentAvdList();
        return avdList == null ? 0 : avdList.avds.length;
    }

    /**
     * Outside ad states this is always 0.
     */
    public int getCurrentAvd() {
        int ret = 0;
        switch (mState) {
            case STATE_PLAY_PAUSEROLL:
            case STATE_PLAY_MIDROLL:
            case STATE_PLAY_POSTROLL:
            case STATE_PLAY_PREROLL:
                if (currentAvdBlock != null) ret = currentAvdBlock.getCurrentAvd();
                break;
        }
        return ret;
    }

    public int getCurrentPosition() {
        return mediaPlayer.getRealCurrentPosition() / 1000;
    }

    /**
     * Sums durations from the given index to the end. Durations 15, 20, 30 from index 1 give 50.
     */
    public int getSumDuration(int curentPos) {
        int  ret = 0;
        AvdList avdList = getCurrentAvdList();

        if (avdList != null) {
            for (int i = curentPos; i < avdList.avds.length; i++)
                ret += avdList.avds[i].duration;
        }
        return ret;
    }

    public AvdController(IviMediaPleer mediaPlayer, VideoFull info, Video video, RpcContext context,
                         IVideoStatistics stat, OnControllerListener onLoadListener, int startSec, boolean isAdvShow,
                         RpcAvdContextFactory contextFactory, IAdvDatabase.Factory advDbFactory, boolean isTrailer) {
        this(mediaPlayer,  info,  video,  context,
                 stat,  onLoadListener,  startSec,  isAdvShow,
                 contextFactory, advDbFactory);
        this.isTrailer = isTrailer;
    }
    /**
     * Метод запоминает блок рекламы как текущий
     * и останавливает основное видео.
     */
    public void pause(AvdBlock pauseractiv, int currentPosition) {

        // The stopwatch runs only while main video plays, so allTime counts main video only. The
        // same check guards every pause and start of it.
        if (!isAdvPlayingNow())
            stopWatch.pause();

        currentAvdBlock = pauseractiv;
        currentSecPauseMainVideo = currentPosition;

        // Replaces the player with one built from an empty VideoUrl, so the ad block gets it. The
        // main video position survives only in currentSecPauseMainVideo.
        mediaPlayer.createNewMediaPlayer(new VideoUrl());
    }

    /**
     * Метод возобновляет воспроизведение основного видео после паузы
     */
    public void resume(boolean withContinue) {

        if (!isAdvPlayingNow())
            stopWatch.start();

        if (!withContinue) {
            initListeners();
            L.d("Current second: ", currentSecPauseMainVideo);
            playVideo(currentSecPauseMainVideo);
        } else {
            mediaPlayer.resume();
        }
    }

    private void initListeners() {
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnResumeListener(this);
        mediaPlayer.setOnPauseListener(this);
        mediaPlayer.setOnSeek(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoWaitListener(this);
    }

    public void start(int currentSec) {
        isWork = true;

        initListeners();

        // The preroll runs only when playback starts from zero and it has not run yet. Starting
        // mid-video skips it.
        if (preroll != null && !preroll.isStarted() && currentSec == 0) {
            // воспроизводим preroll
            currentAvdBlock = preroll;
            preroll.start(this, 0);
        } else {
            // With stopAfterPreroll and no preroll, a start from zero ends the watch at once.
            if (preroll == null && currentSec == 0 && BaseBuildConfiguration.stopAfterPreroll) {
                onWatchEnd();
            } else {
                playVideo(currentSec);
            }
        }
    }

    public void stop() {
        if (!isAdvPlayingNow())
            stopWatch.pause();

        L.e("current thread = ", Thread.currentThread().getName());
        synchronized (sync) {
            // During an ad the player position belongs to the ad, and pause() has already saved
            // the main position. So it is read here only when no block is current.
            if (currentAvdBlock == null)
                currentSecPauseMainVideo = mediaPlayer.getRealCurrentPosition() / 1000;

            // Cleared before the blocks stop, so tick, completion and error callbacks that check
            // it stay idle.
            isWork = false;
            mediaPlayer.createNewMediaPlayer(new VideoUrl());

            if (preroll != null)
                preroll.stop();

            if (midlrolls != null)
                for (AvdBlock avdBlock : midlrolls)
                    avdBlock.stop();

            if (pauserolls != null)
                for (AvdBlock avdBlock : pauserolls)
                    avdBlock.stop();

            if (postroll != null)
                postroll.stop();
        }
    }

    @Value
    private int mPlayVideoAttempt = 0;

    private void playVideo(int secs) {

        // onStartPlayback fires only for playback from the very beginning.
        if (secs == 0) {
            onControllerListener.onStartPlayback();
        }

        L.d("current thread = ", Thread.currentThread().getName());
        synchronized (sync) {
            currentSecPauseMainVideo = secs;
            currentAvdBlock = null;

            initListeners();

            setState(AvdController.STATE_PLAY_VIDEO);

            QualityCenter qualityCenter = mediaPlayer.getQualityCenter();
            currentQuality = qualityCenter.getCurrentQualityNumber();
            final VideoUrl videoUrl = qualityCenter.getUrl(videoFull.files, currentQuality, false);

            L.d(new Object[] {"Play film url: ", videoUrl.url});
            // Local files skip the URL check. An invalid link is only reported; playback is still
            // attempted below.
            boolean isVideoValid = URLUtil.isValidUrl(videoUrl.url) || videoUrl.isLocalStorage;

            if (!isVideoValid) {
                statistics.sendVideoLinkNotValid(videoFull);
            }

            this.videoUrl = videoUrl;

            // After stop() the state and URL are still updated, but nothing is played.
            if (isWork) {
                // Seconds converted to milliseconds, for example 90 gives 90000.
                playUrl(videoUrl, secs * 1000, this);
            }
        }
    }

    protected void playUrl(VideoUrl video, int start, IviMediaPleer.OnLoadListener listener) {
        mediaPlayer.play(video, start, listener);
    }

    @Value
    private VideoUrl videoUrl;

    public void tick() {
        synchronized (sync) {
            correctStopWatch();
            int currentPosition = mediaPlayer.getRealCurrentPosition();
            int currentPositionSecs = currentPosition / 1000;
            onControllerListener.onTick(currentPosition, mState);

            switch (mState) {
                case AvdController.STATE_PLAY_VIDEO:

                    IviMediaPleer mPlayer = mediaPlayer;

                    if (currentPosition != 0)
                        currentSecPauseMainVideo = currentPositionSecs;

                    // The credits mark is checked before midrolls, so on that second no midroll is
                    // looked at. Type 5 maps to the postroll state, and its onFinish resumes the
                    // main video instead of ending the watch.
                    if (videoFull.credits_begin_time != 0 && currentPositionSecs == videoFull.credits_begin_time) {

                        synchronized (sync) {
                            if (isWork && postroll != null) {
                                if (!postroll.isStarted()) {
                                    pause(postroll, currentPositionSecs);
                                    postroll.setType(AvdList.TYPE_POSTROLL_PAUSE);
                                    postroll.start(this, 0);
                                }
                            }
                        }

                    } else if (videoFull.midroll != null) {
                        for (int i = 0; i < videoFull.midroll.length; i++) {

                            int currentMidrol = videoFull.midroll[i];

                            // Midroll marks are whole seconds compared for equality, so a tick
                            // that skips over a second misses that midroll. Zero entries are never
                            // midrolls.
                            if (currentMidrol != 0 && currentPositionSecs == currentMidrol) {
                                synchronized (sync) {
                                    if (isWork && midlrolls != null)
                                        if (!midlrolls[i].isStarted() && (midlrolls[i].getAvdList() == null || midlrolls[i].getAvdList().avds.length > 0)) {
                                            pause(midlrolls[i], currentPositionSecs);
                                            midlrolls[i].start(this, 0);
                                        }
                                }
                            } else if (currentMidrol != 0 && currentPositionSecs == currentMidrol - 10) {
                                // подгружаем мидролл заранее
                                synchronized (sync) {
                                    if (isWork && midlrolls != null)
                                        if (midlrolls[i].getAvdList() == null) {
                                            midlrolls[i].loadAvd();
                                        }
                                }
                            }
                        }
                    }

                    // Trailers send no tick statistics.
                    if (isTrailer)
                        break;

                    // A duration of zero falls back to the player's duration, converted from ms to
                    // seconds.
                    int videoDuration = videoFull.duration == 0 ? mPlayer.getRealDuration() / 1000 : videoFull.duration;
                    int currentTimeSec = (int) Math.round(currentPosition / 1000.0);
                    int allSec = stopWatch.getElapsedTimeSecs();
                    statistics.tick(currentTimeSec, allSec, videoDuration, video, videoFull, rpcContext);
                    break;
                case AvdController.STATE_PLAY_MIDROLL:
                case AvdController.STATE_PLAY_PAUSEROLL:
                case AvdController.STATE_PLAY_POSTROLL:
                case AvdController.STATE_PLAY_PREROLL:
                    if (currentAvdBlock != null) {
                        // Trailers also skip ad statistics and block ticks.
                        if (isTrailer)
                            break;
                        if (statistics != null && mediaPlayer.isPlayBack())
                            statistics.sendVideoWatched(String.valueOf(video.id), rpcContext);

                        currentAvdBlock.tick(currentPositionSecs, rpcContext);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (isWork) {
            L.d("current thread = ", Thread.currentThread().getName());
            synchronized (sync) {
                // In preroll, midroll and pauseroll states completion does nothing here; the
                // blocks report through onFinish.
                switch (mState) {
                    case STATE_PLAY_VIDEO:

                        L.d("RECOMMEND credits_begin_time:", videoFull.credits_begin_time);
                        L.d("RECOMMEND isWork:", isWork, " postroll:", postroll);
                        if (isWork && postroll != null && !postroll.isStarted()) {
                            int currentSec = mediaPlayer.getRealCurrentPosition() / 1000;
                            pause(postroll, currentSec);
                            // Type 4 at completion makes onFinish end the watch once the postroll
                            // is done.
                            postroll.setType(AvdList.TYPE_POSTROLL);
                            postroll.start(this, 0);
                        } else if (isWork) {
                            onWatchEnd();
                        }
                        break;

                    case STATE_PLAY_POSTROLL:
                        onWatchEnd();
                        break;
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        synchronized (sync) {
            if (isWork) {
                // Statistics and view message 6004 go out only on the first failure. Every error,
                // first or later, restarts the same URL from the saved position.
                if (mPlayVideoAttempt == 0) {
                    sendErrorForStatistic(videoUrl, what);
                    Presenter.getInst().sendViewMessage(6004);
                }
                mPlayVideoAttempt++;
                mediaPlayer.play(videoUrl, currentSecPauseMainVideo * 1000, this);
            }
        }
        // Returning true tells MediaPlayer the error was handled, so it does not call
        // onCompletion.
        return true;
    }

    private void sendErrorForStatistic(VideoUrl url, int what) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                statistics.sendError(video, url.url, "ANDROID_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                statistics.sendError(video, url.url, "ANDROID_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                statistics.sendError(video, url.url, "ANDROID_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                statistics.sendError(video, url.url, "ANDROID_ERROR_UNSUPPORTED");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                statistics.sendError(video, url.url, "ANDROID_ERROR_TIMED_OUT");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                statistics.sendError(video, url.url, "ANDROID_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                statistics.sendError(video, url.url, "ANDROID_ERROR_IO");
                break;
            case IviMediaPleer.ERROR_TIMEOUT:
                statistics.sendError(video, url.url, "ANDROID_ERROR_TIMED_OUT");
                break;
            default:
                statistics.sendError(video, url.url, "ANDROID_ERROR_UNKNOWN");
                break;
        }
    }

    @Override
    public void onResume() {
        L.e("current thread = ", Thread.currentThread().getName());
        synchronized (sync) {
            //Начало паузы в фоне
            if (pauserolls != null && currentPauseroll < pauserolls.length
                    && !pauserolls[currentPauseroll].isHaveNot()
                    && !pauserolls[currentPauseroll].isStarted()) {
                // An unloaded list is still started. A loaded empty list leaves the index
                // unchanged and nothing plays.
                if (pauserolls[currentPauseroll].getAvdList() == null ||
                        (pauserolls[currentPauseroll].getAvdList().avds.length > 0)) {
                    int currentSecPauseMainVideo = mediaPlayer.getRealCurrentPosition() / 1000;

                    pause(pauserolls[currentPauseroll], currentSecPauseMainVideo);
                    pauserolls[currentPauseroll++].start(this, 0);
                }
            } else if (pauserolls != null && currentPauseroll < pauserolls.length
                    && pauserolls[currentPauseroll].isHaveNot()) {
                currentPauseroll++;
            }
        }
    }

    public void onWatchEnd() {
        L.d("RECOMMEND onWatchEnd");

        int endTimeSeconds = mediaPlayer.getRealCurrentPosition() / 1000;

        statistics.sendVideoFinish(endTimeSeconds, stopWatch.getElapsedTimeSecs(), rpcContext, videoFull);

        onControllerListener.onFinish();
    }

    /**
     * Type 5 (credits postroll) and type 4 both show as the postroll state.
     */
    @Override
    public void onStart(int playerType) {

        switch (playerType) {

            case AvdList.TYPE_PREROLL:
                setState(AvdController.STATE_PLAY_PREROLL);
                break;
            case AvdList.TYPE_PAUSEROLL:
                setState(AvdController.STATE_PLAY_PAUSEROLL);
                break;
            case AvdList.TYPE_MIDROLL:
                setState(AvdController.STATE_PLAY_MIDROLL);
                break;
            case AvdList.TYPE_POSTROLL:
            case AvdList.TYPE_POSTROLL_PAUSE:
                setState(AvdController.STATE_PLAY_POSTROLL);
                break;
        }
    }

    /**
     * Types 2, 3 and 5 return to the main video at the saved second. Type 1 either ends the watch
     * or starts the main video. Type 4 ends the watch.
     */
    @Override
    public void onFinish(int currentPlayer) {

        switch (currentPlayer) {

            case AvdList.TYPE_PREROLL:

                if (BaseBuildConfiguration.stopAfterPreroll) {
                    onWatchEnd();
                } else {
                    playVideo(currentSecPauseMainVideo);
                }


                break;
            case AvdList.TYPE_PAUSEROLL:
            case AvdList.TYPE_MIDROLL:
            case AvdList.TYPE_POSTROLL_PAUSE:
                setState(AvdController.STATE_PLAY_VIDEO);
                resume(false);
                L.d("RECOMMEND setState: ", currentPlayer);

                break;
            case AvdList.TYPE_POSTROLL:
                onWatchEnd();
                break;
        }
    }

    @Override
    public void onPause() {
        // Loads the next pauseroll's list on pause, so it is ready when onResume fires.
        if (pauserolls != null && currentPauseroll < pauserolls.length) {
            if (pauserolls[currentPauseroll].getAvdList() == null) {
                L.e("current thread = ", Thread.currentThread().getName());
                synchronized (sync) {
                    pauserolls[currentPauseroll].loadAvd();
                }
            }
        }

        statistics.sendVideoPause(videoFull);
    }

    public static final Parcelable.Creator<AvdController> CREATOR = GrandValue.getCreator(AvdController.class);

    public AvdBlock getPostroll() {
        return postroll;
    }

    public void clickOnCurrent() {
        if (currentAvdBlock != null)
            currentAvdBlock.click();
    }

    public void pause() {

        if (!isAdvPlayingNow())
            stopWatch.pause();

        mediaPlayer.pause(true);
    }
}
