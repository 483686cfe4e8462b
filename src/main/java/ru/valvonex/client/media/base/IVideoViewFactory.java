package ru.valvonex.client.media.base;

import android.content.Context;

/**
 * Implementations choose the VideoViewI variant from the url type.
 */
public interface IVideoViewFactory {

	/**
	 *
	 * @param url video url
	 * @return {@link ru.valvonex.client.media.base.VideoViewI} variant for videoUrl type.
	 */
	public VideoViewI getVideoViewByType(VideoUrl url, Context context, IVcasBinder binder);

}
