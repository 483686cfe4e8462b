/*
 * Callbacks a playback controller reports: seeks, position ticks with duration, fatal errors,
 * play-state changes, start, load, finish and buffering.
 */
package ru.valvonex.client.media.base;

import android.media.MediaPlayer;

public interface OnControllerListener {
    void onSeek(long oldMillis, int newMillis);
    void onTick(int millis, int duration);
    void onFatalError();
    void onPlayStateChanged(int playState);

    void onStartPlayback();

    void onLoad();

    void onFinish();

    void onBufferingUpdate(final MediaPlayer mp, final int percent);
}
