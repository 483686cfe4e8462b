/*
 * Counts whole seconds of waiting and reports each new count, together with the media player, to a
 * listener. startVideoWaitTimer resets the count and schedules a runnable that reposts itself
 * every second. stopVideoWaitTimer cancels it for good; a stopped instance throws if started
 * again, so a new timer must be created.
 */
package ru.valvonex.client.media.base;

import android.media.MediaPlayer;
import android.os.Handler;

public class VideoWaitTimer
{
    private static final int ONE_SEC = 1000;

    private OnVideoWaitListener mOnVideoWaitLister;
    private MediaPlayer mMediaPlayer;

    private int videoWaitTime = 0;
    private Handler videoWaitHandler;
    private boolean stop = false;

    /**
     * The first run after a start reports 1, then 2, and so on. A run that finds stop set ends the
     * chain without reposting.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!stop)
            {
                ++videoWaitTime;
                if (mOnVideoWaitLister != null)
                {
                    mOnVideoWaitLister.onVideoWait(videoWaitTime, mMediaPlayer);
                }
                videoWaitHandler.postDelayed(this, ONE_SEC);
            }
        }
    };


    public VideoWaitTimer(MediaPlayer mediaPlayer, OnVideoWaitListener listener)
    {
        mOnVideoWaitLister = listener;
        mMediaPlayer = mediaPlayer;
        // A no-argument Handler binds to the Looper of the constructing thread, so the runnable
        // and the listener run on that thread.
        videoWaitHandler = new Handler();
    }

    public void startVideoWaitTimer()
    {
        if (stop)
            throw new IllegalStateException("Can't start after stopVideoWaitTimer called, create new instance of timer");

        stop = false;
        videoWaitTime = 0;
        // Removing pending callbacks first keeps a repeated start from running two chains at once.
        videoWaitHandler.removeCallbacks(this.runnable);
        videoWaitHandler.postDelayed(this.runnable, ONE_SEC);
    }


    public void stopVideoWaitTimer()
    {
        stop = true;
        videoWaitHandler.removeCallbacks(this.runnable);
        videoWaitTime = 0;
    }

    interface OnVideoWaitListener
    {
        void onVideoWait(int videoWaitTime, MediaPlayer mediaPlayer);
    }

}
