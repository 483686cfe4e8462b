/*
 * Contract for reporting playback events of an Avd and of a VideoFull, such as the 25, 50, 75 and
 * 100 percent marks, start, click, skip, close, completion and periodic ticks. It extends
 * Parcelable, so an implementation can be passed inside a Parcel.
 */
package ru.valvonex.framework.model;

import android.os.Parcelable;

import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.model.value.VideoFull;

public interface IAvdStatistics extends Parcelable {

    void send25Percent(final Avd avdInfo);
    void send50Percent(final Avd avdInfo);
    void send75Percent(final Avd avdInfo);
    void send100Percent(final Avd avdInfo, final int msec);
    /**
     * tick and sendAvdWatched also receive an RpcContext.
     */
    void tick(final int watchTime, final Avd avdInfo, final VideoFull vi, final long startMsec, final int availablesLogs, final RpcContext rpcAccessor);

    void sendMidrollWatched(final VideoFull vi);
    void onVideoClose(final Avd avdInfo);
    void sendAvdStart(final Avd avdInfo, final int msecAvdStarted);
    void sendPostrollWatched(final VideoFull vi);

    //Расширеные сообщения статистики об аве
    void sendAvdClicked(final Avd avdInfo, final long startTime, final int msec);
    void onVideoCompletion(final Avd avdInfo, final int mediaPosition);
    void sendAvdSkip(final int msecAvdSkipped);
    void sendAvdClose(final Avd avdInfo);
    void sendAvdGot(final Avd avdInfo, final long startTime);
    void sendAvdWatched(final Avd avdInfo, final VideoFull video, final long startTime, final RpcContext rpcAccessor);
}
