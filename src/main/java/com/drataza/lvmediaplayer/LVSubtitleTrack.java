/*
 * Read-only track record: no setters or constructor fill its fields here, so they stay null or 0
 * unless set from outside.
 */
package com.drataza.lvmediaplayer;

/**
 * A subtitle track of the media, filled by the native player. Types: 1 subtitle file, 2 CEA-608
 * closed captions, 3 WebVTT.
 */
public class LVSubtitleTrack
{
    private String name;
    private String language;
    private int subtitleType;

    public String getName()
    {
        return name;
    }

    public String getLanguage()
    {
        return language;
    }

    public int getSubtitleType()
    {
        return subtitleType;
    }
}
