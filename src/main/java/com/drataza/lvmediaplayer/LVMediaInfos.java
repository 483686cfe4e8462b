/*
 * Value holder: the constructor stores each stream property unchanged, and no getters are offered,
 * so the values are only held here.
 */
package com.drataza.lvmediaplayer;

/**
 * Stream properties of an opened media, filled in place by the native metadata retriever.
 */
public class LVMediaInfos
{
    private int videoWidth;
    private int videoHeight;
    private int videoCodec;
    private int videoBitrate;
    private int videoFrameRate;
    private int audioCodec;
    private int audioBitrate;
    private int audioSampleRate;
    private int audioChannels;
    private int audioTrackCount;
    private int subtitleTrackCount;

    /**
     * No checks are made: zero or negative sizes, rates and counts are kept as given, and so are
     * the int codes for the codecs.
     */
    public LVMediaInfos(int videoWidth, int videoHeight, int videoCodec, int videoBitrate, int videoFrameRate,
            int audioCodec, int audioBitrate, int audioSampleRate, int audioChannels, int audioTrackCount,
            int subtitleTrackCount)
    {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoCodec = videoCodec;
        this.videoBitrate = videoBitrate;
        this.videoFrameRate = videoFrameRate;
        this.audioCodec = audioCodec;
        this.audioBitrate = audioBitrate;
        this.audioSampleRate = audioSampleRate;
        this.audioChannels = audioChannels;
        this.audioTrackCount = audioTrackCount;
        this.subtitleTrackCount = subtitleTrackCount;
    }
}
