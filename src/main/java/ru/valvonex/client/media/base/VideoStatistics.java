/*
 * Turns playback progress into statistics messages posted through the Presenter. The player calls
 * tick with the current second. That fires one-shot events at 25, 50 and 75 percent and at the
 * video's watched mark, and on a selected subset of new seconds it reports content time and a
 * watch-history record. Other entry points report buffering, seek buffering, start loading time,
 * finish, pause, errors and speed, each as a Bundle or StatisticIds message. The event flags and
 * second counters are the shared state, and they go into the Parcel so a restored instance keeps
 * which events were already sent.
 */
package ru.valvonex.client.media.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.Calendar;
import java.util.Random;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.model.GAHelper;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.StatisticLayer;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.TnsHelper;

public class VideoStatistics implements Parcelable, IVideoStatistics
{
    /**
     * One shared generator, used only to give each instance its randomInt.
     */
    private static Random random = new Random();

    public static final Creator<VideoStatistics> CREATOR = new Creator<VideoStatistics>()
    {
        @Override
        public VideoStatistics createFromParcel(Parcel source)
        {
            return new VideoStatistics(source);
        }

        @Override
        public VideoStatistics[] newArray(int size)
        {
            return new VideoStatistics[size];
        }
    };

    /**
     * isSendWatched through isSendFinish are each tested and then set inside a synchronized send
     * method, so that event is posted at most once per instance, including an instance rebuilt
     * from a Parcel.
     */
    private volatile boolean isSendWatched = false;
    private volatile boolean isSendStart = false;
    private volatile boolean isSend25Percent = false;
    private volatile boolean isSend50Percent = false;
    private volatile boolean isSend75Percent = false;
    private volatile boolean isSendFinish = false;
    private volatile boolean isSendStartLoadingTime = false;

    /**
     * countSeconds counts distinct second values seen by tick; lastSec holds the last one so a
     * repeated value can be recognised.
     */
    private int countSeconds = 0;
    private int lastSec = 0;

    /**
     * Passed to TnsHelper.startVideo; it is not written to the Parcel, so an instance rebuilt from
     * one draws a fresh value.
     */
    private int randomInt = random.nextInt(1000000000);

    /**
     * Reads in exactly the order writeToParcel writes: seven flags as 1/0 ints, the two counters,
     * then the factory. Changing one side without the other shifts every later value.
     */
    public VideoStatistics(Parcel in)
    {
        isSendWatched = in.readInt() == 1;
        isSendStart = in.readInt() == 1;
        isSend25Percent = in.readInt() == 1;
        isSend50Percent = in.readInt() == 1;
        isSend75Percent = in.readInt() == 1;
        isSendFinish = in.readInt() == 1;
        isSendStartLoadingTime = in.readInt() == 1;

        countSeconds = in.readInt();
        lastSec = in.readInt();

        factory = (IAdvDatabase.Factory) in.readParcelable(IAdvDatabase.Factory.class.getClassLoader());
    }

    public VideoStatistics(IAdvDatabase.Factory factory)
    {
        this.factory = factory;
    }

    /**
     * Set by both constructors; its database's lastAdv() is embedded in the watched event's
     * context.
     */
    private final IAdvDatabase.Factory factory;

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(isSendWatched ? 1 : 0);
        dest.writeInt(isSendStart ? 1 : 0);
        dest.writeInt(isSend25Percent ? 1 : 0);
        dest.writeInt(isSend50Percent ? 1 : 0);
        dest.writeInt(isSend75Percent ? 1 : 0);
        dest.writeInt(isSendFinish ? 1 : 0);
        dest.writeInt(isSendStartLoadingTime ? 1 : 0);

        dest.writeInt(countSeconds);
        dest.writeInt(lastSec);

        // The factory must itself be Parcelable for this write and the matching readParcelable to
        // work.
        dest.writeParcelable(factory, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void tick(int seconds, int startTimeToCount, int duration, Video video, VideoFull videoFull, RpcContext rpcContext)
    {
        // A zero second or a non-positive duration skips the whole tick, which also avoids
        // dividing by zero; videoFull and video must be non-null past this point.
        if (seconds != 0 && duration > 0)
        {
            // Truncated integer percent: seconds 30 of duration 120 gives 25 and fires the 25%
            // event, while 29 gives 24 and fires none. The checks are independent, so a jump
            // straight to 80% fires 25, 50 and 75 in one call.
            int percent = (int) (((float) seconds / duration) * 100);

            if (percent >= 25)
            {
                send25Percent(videoFull);
            }
            if (percent >= 50)
            {
                send50Percent(videoFull);
            }
            if (percent >= 75)
            {
                send75Percent(videoFull);
            }
            // The threshold comes from videoFull.percent_to_mark; sendVideoWatched itself ignores
            // every call after the first.
            if (percent >= videoFull.percent_to_mark)
            {
                sendVideoWatched(String.valueOf(video.id), rpcContext);
            }
            // Repeated ticks at the same second run onNewSecond only once. Because lastSec starts
            // at 0 and 0 is filtered out above, the first nonzero tick always counts.
            if (lastSec != seconds)
            {
                ++countSeconds;
                lastSec = seconds;
                onNewSecond(startTimeToCount, duration, seconds, videoFull.credits_begin_time, rpcContext, video);
            }

            // A credits_begin_time of 0 means no credits point; otherwise this runs on every tick
            // whose second equals it.
            if(videoFull.credits_begin_time != 0 && seconds == videoFull.credits_begin_time){
                GAHelper.trackVideo(GAHelper.Video.video_end);
            }
        }
    }

    public void onVideoCompletion()
    {
    }

    /**
     * Throttles content-time reports: every second if the build flag is set, else seconds 0 to 5,
     * every 3rd to 15, every 5th to 60, every 60th up to a minute before the end point, then every
     * 5th until it. The end point is creditsBeginTime, or duration when that is 0. With duration
     * 600 and no credits, 9, 120 and 545 pass, while 7, 130 and 600 fail.
     */
    protected boolean conditionToSendContentTime(int seconds, int duration, int creditsBeginTime)
    {
        return BaseBuildConfiguration.sendContentTimeEverySecond || (seconds >= 0 && seconds <= 5) || (seconds > 5 && seconds <= 15 && seconds%3 == 0)
                || (seconds > 15 && seconds <= 60 && seconds%5 == 0)
                || (seconds > 60 && seconds <= ((creditsBeginTime != 0 ? creditsBeginTime : duration) - 60) && (seconds % 60) == 0)
                || (seconds > 60 && seconds <= ((creditsBeginTime != 0 ? creditsBeginTime : duration) - 60) && (seconds % 60) == 0)
                || (seconds > (creditsBeginTime != 0 ? creditsBeginTime : duration) - 60 && seconds < (creditsBeginTime != 0 ? creditsBeginTime : duration) && (seconds % 5 == 0));
    }

    /**
     * Reached only from tick when the second changes; it runs under the same lock as the
     * synchronized send methods.
     */
    protected synchronized void onNewSecond(int startTimeToCount, int duration, int seconds, int creditsBeginTime, RpcContext rpcContext, Video video)
    {
        if(conditionToSendContentTime(seconds, duration, creditsBeginTime))
        {
            sendContentTime(startTimeToCount, seconds, rpcContext);

            // A history record is posted every time content time is sent, so it follows the same
            // throttle.
            WatchHistory watchHistory = new WatchHistory();
            watchHistory.id = rpcContext.contentid;
            watchHistory.watch_time = seconds;
            // Integer division: 125 seconds becomes 2.
            watchHistory.duration = duration / 60;  //duration in minutes
            watchHistory.watch_date = Calendar.getInstance().getTimeInMillis();

            L.d("history id:", rpcContext.contentid);
            L.d("history seconds:", startTimeToCount);
            L.d("history current seconds:", seconds);
            L.d("history duration:", watchHistory.duration);
            Presenter.getInst().sendModelMessage(6203, watchHistory);

            // Runs last, after both messages for this second are posted.
            sendAdditionalData(startTimeToCount, duration, seconds, creditsBeginTime, rpcContext);
        }
    }

    /**
     * Empty here; an override adds work on exactly the seconds conditionToSendContentTime selects.
     */
    protected void sendAdditionalData(int startTimeToCount, int duration, int seconds, int creditsBeginTime, RpcContext rpcContext)
    {

    }

    /**
     * The current position goes in as fromstart and startTimeToCount as seconds.
     */
    protected void sendContentTime(int startTimeToCount, int seconds, RpcContext rpcContext)
    {
        Bundle data = new Bundle();

        data.putInt("contentid", rpcContext.contentid);
        data.putString("watchid", rpcContext.watchid);
        data.putInt("fromstart", seconds);
        data.putInt("seconds", startTimeToCount);
        User user = UserController.getInstance().getExistUser();
        if (user != null)
            data.putString("iviuid", String.valueOf(user.id));
        data.putString("site", rpcContext.site);
        data.putString("uid", rpcContext.uid);
        data.putString("iviuid", rpcContext.iviuid);
        Presenter.getInst().sendModelMessage(6133, 0, 0, null, data);
    }

    /**
     * A null rpcContext drops the event without posting anything.
     */
    @Override
    public synchronized void sendBufferedEvent(RpcContext rpcContext, int position, int durationInSec, int seconds,
                                               final String contentFormat)
    {
        if (rpcContext != null)
        {
            L.d(1, "Current time: " + position + " duration: " + durationInSec + " seconds: " + seconds +
                    " Content format: " + contentFormat);
            sendBufferingInternal(rpcContext, position, durationInSec, seconds, contentFormat, 6135);
        }
    }

    /**
     * Same payload as sendBufferedEvent but posted under a different message code, and not
     * synchronized.
     */
    @Override
    public void sendSeekBufferingTime(RpcContext rpcContext, int position, int durationInSec, int seconds,
                                      final String contentFormat)
    {
        if (rpcContext != null)
        {
            L.d(1, "Current time: " + position + " duration: " + durationInSec + " seconds: " + seconds +
                    " Content format: " + contentFormat);
            sendBufferingInternal(rpcContext, position, durationInSec, seconds, contentFormat, 6139);
        }
    }

    /**
     * Shared body for both buffering reports: bufferingSeek is the message code to post under, and
     * each call also tracks a video_buffer analytics event.
     */
    private void sendBufferingInternal(RpcContext rpcContext, int position, int durationInSec, int seconds, final String contentFormat,
                                       int bufferingSeek)
    {
        GAHelper.trackVideo(GAHelper.Video.video_buffer);

        Bundle data = new Bundle();
        data.putInt("fromstart", position);
        data.putInt("duration", durationInSec);
        data.putInt("seconds", seconds);
        data.putString("content_format", contentFormat);
        data.putInt("contentid", rpcContext.contentid);
        data.putString("watchid", rpcContext.watchid);
        data.putString("site", rpcContext.site);
        data.putString("device", rpcContext.device);
        data.putString("uid", rpcContext.uid);
        data.putString("iviuid", rpcContext.iviuid);
        Presenter.getInst().sendModelMessage(bufferingSeek, 0, 0, null, data);
    }

    /**
     * Sets isSendStartLoadingTime but never tests it, so every call with a non-null context posts.
     */
    @Override
    public synchronized void sendStartLoadingTime(RpcContext rpcContext, int position, int duration, int seconds, final String contentFormat)
    {
        if (rpcContext != null)
        {
            L.d(1, "Duration: " + duration + " content format: " + contentFormat);
            isSendStartLoadingTime = true;
            Bundle data = new Bundle();
            data.putInt("fromstart", position);
            data.putInt("seconds", seconds);
            data.putInt("duration", duration);
            data.putString("content_format", contentFormat);
            data.putString("watchid", rpcContext.watchid);
            data.putInt("contentid", rpcContext.contentid);
            data.putString("site", rpcContext.site);
            data.putString("device", rpcContext.device);
            data.putString("uid", rpcContext.uid);
            data.putString("iviuid", rpcContext.iviuid);
            Presenter.getInst().sendModelMessage(6138, 0, 0, null, data);
        }
    }

    @Override
    public synchronized void sendVideoWatched(String videoId, RpcContext rpcContext)
    {
        if (!isSendWatched)
        {
            // Set before the try, so if building the context throws, the exception is only logged
            // and the event is never retried.
            isSendWatched = true;
            try
            {
                TnsHelper.startVideo(randomInt);
                final Bundle data = new Bundle();
                data.putString("content_id", videoId);
                // The context is rpcContext serialised to JSON together with app info and the
                // factory's last ad entry.
                String context = rpcContext.toJsonObject(BaseConstants.APP_INFO, factory.create().lastAdv()).toString();
                data.putString("context", context);
                Presenter.getInst().sendModelMessage(6117, 0, 0, null, data);
            }
            catch (Exception e)
            {
                L.e(e);
            }
        }
    }

    private synchronized void sendVideoStart(VideoFull videoFull)
    {
        if (!isSendStart)
        {
            isSendStart = true;
            Presenter.getInst().sendModelMessage(
                    6118,
                    0,
                    0,
                    new StatisticLayer.StatisticIds(videoFull.google_analytics_id, videoFull.tns_id));
        }
    }

    /**
     * The milestone senders share one pattern: test the flag, set it, track the analytics event,
     * then post StatisticIds built from videoFull.
     */
    private synchronized void send25Percent(VideoFull videoFull)
    {
        if (!isSend25Percent)
        {
            isSend25Percent = true;
            GAHelper.trackVideo(GAHelper.Video.video_progress_25);
            Presenter.getInst().sendModelMessage(
                    6119,
                    0,
                    0,
                    new StatisticLayer.StatisticIds(videoFull.google_analytics_id, videoFull.tns_id));
        }
    }

    private synchronized void send50Percent(VideoFull videoFull)
    {
        if (!isSend50Percent)
        {
            isSend50Percent = true;
            GAHelper.trackVideo(GAHelper.Video.video_progress_50);
            Presenter.getInst().sendModelMessage(
                    6120,
                    0,
                    0,
                    new StatisticLayer.StatisticIds(videoFull.google_analytics_id, videoFull.tns_id));
        }
    }

    private synchronized void send75Percent(VideoFull videoFull)
    {
        if (!isSend75Percent)
        {
            isSend75Percent = true;
            GAHelper.trackVideo(GAHelper.Video.video_progress_75);
            Presenter.getInst().sendModelMessage(
                    6121,
                    0,
                    0,
                    new StatisticLayer.StatisticIds(videoFull.google_analytics_id, videoFull.tns_id));
        }
    }

    /**
     * Sends a final content-time report before the finish message; later calls do nothing.
     */
    @Override
    public synchronized void sendVideoFinish(int seconds, int startTimeToCount, RpcContext rpcContext, VideoFull videoFull)
    {
        if (!isSendFinish)
        {
            GAHelper.trackVideo(GAHelper.Video.video_end);
            sendContentTime(startTimeToCount, seconds, rpcContext);
            isSendFinish = true;
            Presenter.getInst().sendModelMessage(
                    6122,
                    0,
                    0,
                    new StatisticLayer.StatisticIds(videoFull.google_analytics_id, videoFull.tns_id));
        }
    }

    /**
     * Pause, wait-end and invalid-link reports carry no flag, so each call posts again.
     */
    @Override
    public void sendVideoPause(VideoFull videoFull)
    {
        Presenter.getInst().sendModelMessage(
                6123,
                0,
                0,
                new StatisticLayer.StatisticIds(videoFull.google_analytics_id, videoFull.tns_id));
    }

    @Override
    public void sendTimeWaitVideoEnd(VideoFull videoFull)
    {
        Presenter.getInst().sendModelMessage(
                6126,
                0,
                0,
                new StatisticLayer.StatisticIds(videoFull.google_analytics_id, videoFull.tns_id));
    }

    @Override
    public void sendVideoLinkNotValid(VideoFull videoFull)
    {
        Presenter.getInst().sendModelMessage(
                6124,
                0,
                0,
                new StatisticLayer.StatisticIds(videoFull.google_analytics_id, videoFull.tns_id));
    }

    @Override
    public void sendError(Video video, String contentUrl, String errorType, boolean isTrailer)
    {
        // Trailer errors get a suffix, so an errorType of "decode" is posted as "decode_trailer".
        sendError(video, contentUrl, isTrailer ? errorType +"_trailer" : errorType);
    }

    @Override
    public void sendError(Video video, String contentUrl, String errorType)
    {
        final Bundle data = new Bundle();
        data.putInt("contentid", video.id);
        data.putString("content_url", contentUrl);
        data.putString("error_type", errorType);
        // The default uid comes from BaseUtils and is replaced by the user id when a user exists.
        data.putString("iviuid", BaseUtils.getIviUid());
        User user = UserController.getInstance().getExistUser();
        if (user != null)
            data.putString("iviuid", String.valueOf(user.id));
        Presenter.getInst().sendModelMessage(6137, 0, 0, null, data);
    }

    @Override
    public void sendKbs(int kbs, RpcContext rpcContext)
    {
        final Bundle data = new Bundle();
        data.putString("watchid", rpcContext.watchid);
        data.putInt("speed", kbs);
        data.putString("iviuid", rpcContext.iviuid);
        data.putString("uid", rpcContext.uid);
        data.putString("site", rpcContext.site);
        Presenter.getInst().sendModelMessage(6136, 0, 0, null, data);
    }
}
