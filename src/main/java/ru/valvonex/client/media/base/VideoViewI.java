/*
 * Common contract for the player views the factory returns. It mirrors MediaPlayer-style playback
 * control and listener registration, and it also exposes the Android View and the underlying
 * MediaPlayer. Callers can therefore drive either implementation the same way.
 */
package ru.valvonex.client.media.base;

import android.media.MediaPlayer;
import android.view.View;

public interface VideoViewI
{
    void setOnCompletionListener(MediaPlayer.OnCompletionListener l);

    void setVideoPath(String path);

    void setVideoPath(String path, int duration);

    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    void seekTo(int ms);

    void stopPlayback();

    void setOnBufferedListener(MediaPlayer.OnBufferingUpdateListener l);

    void setOnErrorListener(MediaPlayer.OnErrorListener l);

    int getBufferPercentage();

    void setOnPreparedListener(MediaPlayer.OnPreparedListener l);

    View getView();

    void copyState(VideoViewI videoView);

    void setOnStartPreparingListener(IviMediaPleer.OnStartPreparingListener l);

    void setCanPlayInBackground(boolean canPlay);

    MediaPlayer getMediaPlayer();
}
