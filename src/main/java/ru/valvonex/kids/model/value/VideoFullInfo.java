/*
 * Mutable holder grouping a video, its full details and an RPC context, together with the current,
 * previous and next episode indices.
 */
package ru.valvonex.kids.model.value;

import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;

public class VideoFullInfo {
    /**
     * The value -1 marks an episode index that has not been set, and all three indices start
     * there.
     */
    public static final int DEFAULT_INDEX = -1;

    public Video video;
    public VideoFull videoFull;
    public RpcContext rpcContext;

    public int nextEpisode = DEFAULT_INDEX;
    public int prevEpisode = DEFAULT_INDEX;
    public int currentEpisode = DEFAULT_INDEX;

    public VideoFullInfo() {
    }
}
