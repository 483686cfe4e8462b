/*
 * Player state codes plus queries for the state, whether playback is running, and the real
 * position and duration; BaseVideoHandler treats STATE_IDLE and STATE_PREPARING as stopped.
 */
package ru.valvonex.client.media.base;

public interface IPlayerInfo {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_STOPED = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_PLAYBACK_COMPLETED = 7;
    public static final int STATE_END = 8;
    public static final int STATE_ERROR = 9;

    public int getState();
    public boolean isPlayBack();
    public int getRealCurrentPosition();
    public int getRealDuration();

}
