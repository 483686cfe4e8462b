/*
 * Wraps one android.media.MediaPlayer at a time behind VideoViewI and ties it to this view's
 * surface. openVideo releases the old player and starts asynchronous preparation. Until onPrepared
 * sets mIsPrepared, start and seekTo are only recorded, and the queries return 0 or false. The
 * surface callbacks attach the display once it exists and, when it is destroyed, either detach it
 * or release the player. copyState moves a live player from another view and re-points its
 * callbacks, so playback survives a view swap.
 */
package ru.valvonex.client.media.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;

import ru.valvonex.framework.utils.L;

/**
 * Plays a clear (not DRM) video with android.media.MediaPlayer on its own surface. start and
 * seekTo before preparation are kept and applied in onPrepared, as NxpView does. A local file is
 * played from the given offset, which skips the header written in front of downloads.
 */
public class VideoView extends SurfaceView implements VideoViewI, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    /**
     * Null before the first openVideo and after stopPlayback, so every use checks for null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * True only between onPrepared and the next stopPlayback. Before that, control and query calls
     * are not passed to the player.
     */
    private boolean mIsPrepared;
    /**
     * Tells openVideo whether the surface exists, so it can attach the display right away.
     */
    private boolean mIsSurfaceCreated;
    private boolean mStartWhenPrepared;
    /**
     * 0 means no pending seek, so a seek to 0 asked before preparation is not replayed.
     */
    private int mSeekWhenPrepared;
    private int mCurrentBufferPercentage;
    private boolean mCanPlayInBackground = false;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IviMediaPleer.OnStartPreparingListener mOnStartPreparingListener;

    public VideoView(final Context context) {
        super(context);
        // The view registers itself for its own surface callbacks.
        getHolder().addCallback(this);
    }

    @Override
    public void setVideoPath(final String path) {
        openVideo(path, 0);
    }

    /**
     * @param offset bytes skipped at the start of the local file.
     */
    @Override
    public void setVideoPath(final String path, final int offset) {
        openVideo(path, offset);
    }

    /**
     * Releases any previous player and prepares a new one asynchronously. A source that can't be
     * set is reported to the error listener.
     */
    private void openVideo(final String path, final int offset) {
        // Releasing first keeps only one player alive and resets mIsPrepared, so no state from the
        // old video carries over.
        stopPlayback();
        // A pending start or seek from the previous video is dropped, so call start or seekTo
        // after setVideoPath.
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        mCurrentBufferPercentage = 0;
        final MediaPlayer player = new MediaPlayer();
        // Stored before setup, so a later stopPlayback also releases this player if setDataSource
        // fails.
        mMediaPlayer = player;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setScreenOnWhilePlaying(true);
        try {
            // Example: offset 512 on a 10000-byte file plays bytes 512 to 9999, a length of 9488.
            if (offset > 0) {
                // MediaPlayer does not need the descriptor after setDataSource returns, so the
                // stream is closed in finally, also when the call throws.
                final FileInputStream in = new FileInputStream(path);
                try {
                    player.setDataSource(in.getFD(), offset, new File(path).length() - offset);
                } finally {
                    in.close();
                }
            } else {
                player.setDataSource(path);
            }
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (mIsSurfaceCreated) {
                player.setDisplay(getHolder());
            }
            // Preparation completes on its own and reports through onPrepared or onError.
            player.prepareAsync();
        } catch (Exception e) {
            L.e(e);
            // The failed player stays in mMediaPlayer unprepared. The listener hears of it through
            // the same path as playback errors, and the start-preparing listener is skipped.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        if (mOnStartPreparingListener != null) {
            mOnStartPreparingListener.onStartPreparing();
        }
    }

    @Override
    public void start() {
        if (mMediaPlayer != null && mIsPrepared) {
            mMediaPlayer.start();
            mStartWhenPrepared = false;
        } else {
            mStartWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // Clearing the flag also cancels a start that was still waiting for preparation.
        mStartWhenPrepared = false;
    }

    @Override
    public void seekTo(final int ms) {
        if (mMediaPlayer != null && mIsPrepared) {
            mMediaPlayer.seekTo(ms);
        } else {
            mSeekWhenPrepared = ms;
        }
    }

    @Override
    public int getDuration() {
        return mMediaPlayer != null && mIsPrepared ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer != null && mIsPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying();
    }

    /**
     * release stops playback in any state, also while preparing.
     */
    @Override
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // Setting the field to null is what tells every other method that the player is gone.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mIsPrepared = false;
    }

    @Override
    public int getBufferPercentage() {
        // The last buffering percentage is kept until the player is released, then 0 is reported.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnBufferedListener(final MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    @Override
    public void setOnStartPreparingListener(final IviMediaPleer.OnStartPreparingListener l) {
        mOnStartPreparingListener = l;
    }

    @Override
    public void setCanPlayInBackground(final boolean canPlay) {
        mCanPlayInBackground = canPlay;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        // May be null. Callers get the live player, so their calls go around the pending start and
        // seek handling here.
        return mMediaPlayer;
    }

    /**
     * Takes over the player and listeners of another VideoView. The old view loses its player, so
     * its surfaceDestroyed does not release it.
     */
    @Override
    public void copyState(final VideoViewI videoView) {
        // The cast needs the argument to be a VideoView; any other VideoViewI throws
        // ClassCastException.
        final VideoView old = (VideoView) videoView;
        mMediaPlayer = old.mMediaPlayer;
        old.mMediaPlayer = null;
        mIsPrepared = old.mIsPrepared;
        mStartWhenPrepared = old.mStartWhenPrepared;
        mSeekWhenPrepared = old.mSeekWhenPrepared;
        mCurrentBufferPercentage = old.mCurrentBufferPercentage;
        mCanPlayInBackground = old.mCanPlayInBackground;
        mOnPreparedListener = old.mOnPreparedListener;
        mOnCompletionListener = old.mOnCompletionListener;
        mOnErrorListener = old.mOnErrorListener;
        mOnBufferingUpdateListener = old.mOnBufferingUpdateListener;
        mOnStartPreparingListener = old.mOnStartPreparingListener;
        // The callbacks are re-pointed at this view, so prepared, error and buffering events
        // update this view's flags, not the old one's.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        mIsSurfaceCreated = true;
        if (mMediaPlayer != null) {
            // Also runs when the surface comes back after surfaceDestroyed, reattaching a player
            // that was kept alive for background play.
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    /**
     * The player keeps playing without a picture when it may play in background; otherwise it is
     * released, as NxpView does.
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        mIsSurfaceCreated = false;
        if (mMediaPlayer != null) {
            if (mCanPlayInBackground) {
                // setDisplay(null) detaches the surface, so the player goes on with sound only.
                mMediaPlayer.setDisplay(null);
            } else {
                stopPlayback();
            }
        }
    }

    /**
     * A pending seek and start are applied before the listener is told.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Set first, so calls made from the listener see a prepared player.
        mIsPrepared = true;
        // The seek runs before the start, so playback begins at the saved position; seekTo(30000)
        // then start() before preparation begins at 30 s.
        if (mSeekWhenPrepared != 0) {
            mp.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = 0;
        }
        if (mStartWhenPrepared) {
            mp.start();
            mStartWhenPrepared = false;
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    /**
     * The listener's answer goes back to MediaPlayer: false lets it go on to onCompletion.
     */
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        L.e("error ", what, " ", extra);
        // Without a listener the result is false.
        return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        // Stored even with no listener, so getBufferPercentage can report it.
        mCurrentBufferPercentage = percent;
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }
}
