/*
 * Picks the player view for a stream: a type on a fixed list gets an NxpView tied to the given
 * binder, and any other type gets a plain VideoView.
 */
package ru.valvonex.client.media.base;

import android.content.Context;

import ru.valvonex.client.media.nxp.NxpView;
import ru.valvonex.framework.utils.L;

public class VideoViewFactory implements IVideoViewFactory
{
    @Override
    public VideoViewI getVideoViewByType(VideoUrl videoUrl, Context context, IVcasBinder binder)
    {
        L.ee("type = ", videoUrl.type);
        return isPaid(videoUrl) ? new NxpView(context, binder) : new VideoView(context);
    }

    /**
     * Exact, case-sensitive comparison. A null type matches nothing and returns false, but
     * videoUrl itself must be non-null.
     */
    public static boolean isPaid(VideoUrl videoUrl)
    {
        return "HLS-VCAS-HD720".equals(videoUrl.type)
                || "HLS-VCAS-hi".equals(videoUrl.type)
                || "HLS-VCAS-lo".equals(videoUrl.type)
                || "HLS-VCAS-mobile".equals(videoUrl.type) || "HLS-VCAS-SHQ".equals(videoUrl.type);
    }
}
