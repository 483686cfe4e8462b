/*
 * Detects buffering for a media player by sampling its position on every Ticker tick, and drives
 * an AvdController and a loader view from that result. Each tick shifts a three-sample position
 * window and decides whether playback is stopped or stalled. It reports only the changes into and
 * out of loading to the controller and the loader handler, then forwards the tick to registered
 * listeners and to the controller. Until setAvdController supplies a controller, ticks only show
 * the loader.
 */
package ru.valvonex.client.media.base;

import java.util.ArrayList;

import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.utils.L;

public class BaseVideoHandler implements Ticker.OnTick {

    public interface OnTickListener{
        void onVideoTick();
    }
    public interface LoaderViewHandler{
        void showLoader();
        void hideLoader();
    }
    private ArrayList<OnTickListener> mTickListeners;
    private LoaderViewHandler mLoaderHandler;
    private IviMediaPleer mediaPlayer;
    public final static String TAG = BaseVideoHandler.class.getSimpleName();
    private Ticker ticker = null;
    private AvdController avdController;
    /**
     * Three most recent position samples, newest first; tick shifts them and onSeek overwrites all
     * three.
     */
    private int currentPosition;
    private int previousPosition;
    private int positionBeforePrevious;
    /**
     * True between a startBuffering and its endBuffering, so each change is reported once rather
     * than on every tick.
     */
    private boolean mLoading;

    public BaseVideoHandler(IviMediaPleer mediaPlayer, LoaderViewHandler handler, OnTickListener tickListener) {
        currentPosition = 0;
        previousPosition = 0;
        positionBeforePrevious = 0;
        mLoading = false;
        avdController = null;
        this.mediaPlayer = mediaPlayer;
        mLoaderHandler = handler;
        mTickListeners = new ArrayList<>();
        if (tickListener != null) {
            mTickListeners.add(tickListener);
        }
    }

    @Deprecated
    public void setShortContentInfo(BaseContentInfo content) {}

    public void addTickListener(OnTickListener listener){
        if (mTickListeners == null) {
            mTickListeners = new ArrayList<>();
        }
        if (listener != null) {
            mTickListeners.add(listener);
        }
    }
    public void removeTickListener(OnTickListener listener){
        mTickListeners.remove(listener);
    }

    @Override
    public void tick() {
        L.e();
        positionBeforePrevious = previousPosition;
        previousPosition = currentPosition;
        currentPosition = mediaPlayer.getRealCurrentPosition();
        L.i("Value1: ", currentPosition, " Value2: ", previousPosition, " Value3: ", positionBeforePrevious);
        // Without a controller, neither the listeners nor the controller are ticked, and the
        // loader stays shown.
        if (avdController == null) {
            mLoaderHandler.showLoader();
        } else {
            final int state = mediaPlayer.getState();
            // Idle or preparing counts as stopped, and that flag is passed on to startBuffering.
            final boolean playerIsStopped = (state == IPlayerInfo.STATE_IDLE || state == IPlayerInfo.STATE_PREPARING);

            // position unchanged over the last three ticks while playing means the video is buffering
            final boolean isVideoLoading = mediaPlayer.isPlayBack()
                    && currentPosition == previousPosition
                    && previousPosition == positionBeforePrevious;
            L.i("isInitState: " + playerIsStopped + " videoLoading: " + isVideoLoading);
            // Example: while playing, samples 5000, 5000, 5000 mean loading; a next sample of 5200
            // clears it, and only that change calls endBuffering and hides the loader.
            if (playerIsStopped || isVideoLoading) {
                if (!mLoading) {
                    avdController.startBuffering(playerIsStopped);
                    mLoading = true;
                    mLoaderHandler.showLoader();
                }
            } else {
                if (mLoading) {
                    avdController.endBuffering();
                    mLoading = false;
                    mLoaderHandler.hideLoader();
                }
            }
            makeTicks();
            avdController.tick();
        }
    }

    /**
     * Setting all three samples to the target means one tick at which the player still reports
     * that target already counts as stalled. Clearing mLoading lets startBuffering fire again even
     * if a loading period was open.
     */
    public void onSeek(long preSeekPosition, int positionToSeek){
        mLoading = false;
        currentPosition = positionToSeek;
        previousPosition = positionToSeek;
        positionBeforePrevious = positionToSeek;
    }

    public void stopTicker(){
        if (ticker != null) {
            ticker.stop();
        }
    }

    /**
     * Stops any running ticker and starts a new one on this handler; if start throws, one more
     * fresh Ticker is tried, and a second failure is rethrown unchecked.
     */
    public void restartTicker(){
        if (ticker != null) {
            ticker.stop();
        }
        ticker = new Ticker(this);
        try {ticker.start();}
        catch (Exception ignored) {
            ticker = new Ticker(this);
            try {ticker.start();} catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void makeTicks() {
        if (mTickListeners != null) {
            for (OnTickListener tick : mTickListeners) {
                if (tick != null) {
                    tick.onVideoTick();
                }
            }
        }
    }

    public void reset() {
        avdController = null;
    }

    public void setAvdController(AvdController avdController) {
        this.avdController = avdController;
    }
}
