/*
 * Mutable holder that carries a full video record, its typed content info, the RPC context, a
 * trailer flag and the related videos together.
 */
package ru.valvonex.client.media.base;

import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;

public class VideoOutputData<T extends BaseContentInfo> {
    public VideoFull videoFull;
    public T info;
    public RpcContext context;
    public boolean isTrailer;
    public Video[] videoWatchElse;
}
