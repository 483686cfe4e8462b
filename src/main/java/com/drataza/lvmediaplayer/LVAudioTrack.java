package com.drataza.lvmediaplayer;

/**
 * An audio track of the media; the native player builds the array that getAudioTracks returns.
 */
public class LVAudioTrack
{
}
