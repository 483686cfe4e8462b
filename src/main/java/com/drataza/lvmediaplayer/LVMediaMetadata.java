/*
 * Mutable result object whose setters fill each part on its own, so any part may stay null or 0.
 * getMediaTitle reaches into the DRM infos for the title.
 */
package com.drataza.lvmediaplayer;

import android.graphics.Bitmap;

/**
 * What the metadata service found in a media: duration, thumbnail, stream and DRM infos. Sent to
 * the client as the obj of a finished reply.
 */
public class LVMediaMetadata
{
    private int mediaDuration;
    private Bitmap mediaThumbnail;
    private LVMediaInfos mediaInfos;
    private DRMInfos mediaDRMInfos;

    /**
     * The duration stays 0 until this is called.
     */
    public void setMediaDuration(int mediaDuration)
    {
        this.mediaDuration = mediaDuration;
    }

    public void setMediaThumbnail(Bitmap mediaThumbnail)
    {
        this.mediaThumbnail = mediaThumbnail;
    }

    public void setMediaInfos(LVMediaInfos mediaInfos)
    {
        this.mediaInfos = mediaInfos;
    }

    public void setMediaDRMInfos(DRMInfos mediaDRMInfos)
    {
        this.mediaDRMInfos = mediaDRMInfos;
    }

    /**
     * @return the title of the DRM infos, or null without them
     */
    public String getMediaTitle()
    {
        // The null check covers media whose DRM infos were never set.
        return mediaDRMInfos != null ? mediaDRMInfos.title : null;
    }
}
