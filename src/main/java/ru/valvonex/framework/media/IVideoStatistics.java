/*
 * Declares the reporting calls a video player makes as playback goes on: load and seek buffering
 * times, periodic ticks with position and duration, errors, bitrate, pause, finish and watched
 * events. Extending Parcelable lets an implementation travel inside an Intent or Bundle together
 * with its state.
 */
package ru.valvonex.framework.media;

import android.os.Parcelable;

import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;

public interface IVideoStatistics extends Parcelable {
    void sendSeekBufferingTime(RpcContext context, int seekTime, int time, int quality, String url);
    void sendStartLoadingTime(RpcContext context, int contentId, int time, int quality, String url);
    void tick(int position, int errorPosition, int duration, Video video, VideoFull contentInfo, RpcContext context);
    /**
     * Older error overload with an extra flag; the three-argument form below is the other way to
     * report an error.
     */
    @Deprecated
    void sendError(Video video, String errorType, String errorDetails, boolean error);
    void sendError(Video video, String errorType, String errorDetails);
    void sendVideoLinkNotValid(VideoFull contentInfo);
    void sendVideoWatched(String watchId, RpcContext context);
    void sendTimeWaitVideoEnd(VideoFull contentInfo);
    void sendBufferedEvent(RpcContext context, int newBufferedTime, int oldBufferedTime, int kbps, String url);
    void sendVideoFinish(int finishTime, int duration, RpcContext context, VideoFull contentInfo);
    void sendKbs(int kbs, RpcContext context);
    void sendVideoPause(VideoFull contentInfo);
}
