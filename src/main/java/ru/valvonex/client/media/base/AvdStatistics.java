/*
 * Tracks the statistics of one ad playback and sends each milestone at most once per instance,
 * using flags checked and set inside synchronized methods. The player calls tick on each playback
 * event with the elapsed seconds; tick sends start at second 1, the 25/50/75 percent marks, the
 * "watched" event once its threshold is reached, and a per-second counter message. Completion,
 * close, skip and click are reported by their own callbacks. Events go out as Presenter model
 * messages and analytics tracking. Only the second counters and the database factory are written
 * to a Parcel, so a restored instance starts with every sent flag cleared.
 */
package ru.valvonex.client.media.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.model.GAHelper;
import ru.valvonex.framework.model.GAModel;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.IAvdStatistics;
import ru.valvonex.framework.model.RpcAvdContext;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.StatisticLayer;
import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.model.value.AvdList;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class AvdStatistics implements IAvdStatistics {
    /**
     * Once-only guards for each event; they are not written to the Parcel.
     */
    private volatile boolean isSendWatched = false;
    private volatile boolean isSendStart = false;
    private volatile boolean isSend25Percent = false;
    private volatile boolean isSend50Percent = false;
    private volatile boolean isSend75Percent = false;
    private volatile boolean isSend100Percent = false;
    private volatile boolean isSendFinish = false;
    private volatile boolean isSendGot = false;
    /**
     * Number of distinct eventTime changes seen so far, sent as the seconds value.
     */
    private int countSec = 0;
    private int lastSec = 0;
    private final IAdvDatabase.Factory factory;

    /**
     * Reads fields in the same order writeToParcel writes them: countSec, lastSec, then the
     * factory.
     */
    public AvdStatistics(final Parcel parcel) {
        countSec = parcel.readInt();
        lastSec = parcel.readInt();
        factory = parcel.readParcelable(IAdvDatabase.Factory.class.getClassLoader());
    }

    public AvdStatistics(final IAdvDatabase.Factory factory) {
        this.factory = factory;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(countSec);
        parcel.writeInt(lastSec);
        parcel.writeParcelable(factory, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void tick(final int eventTime, final Avd avd, final VideoFull videoFull, final long videoId, final int type, final RpcContext context) {
        int duration = avd.duration;
        int secToMark = avd.sec_to_mark;
        int percentToMark = avd.percent_to_mark;
        if (duration > 0) {
            L.i("EventTime: ", eventTime, " Duration: ", duration,
                    " SecToMark: ", secToMark, " PercentToMark: ", percentToMark);
            if (eventTime == 1) {
                sendAvdStart(avd, type);
            }
            // Percent is truncated; for example eventTime 12 of duration 30 gives 40, so the 25
            // mark is sent but not the 50 mark. The 100 mark is sent only by onVideoCompletion.
            double percentsWatched = ((double) eventTime) / duration * 100;
            int currentPercent = (int) percentsWatched;
            L.i("Current percent: ", currentPercent);
            if (currentPercent >= 25) {
                send25Percent(avd);
            }
            if (currentPercent >= 50) {
                send50Percent(avd);
            }
            if (currentPercent >= 75) {
                send75Percent(avd);
            }
            if (conditionToSendAdvWatched(secToMark, eventTime, percentToMark, currentPercent)) {
                sendAvdWatched(avd, videoFull, videoId, context);
            }
            // Counts only when eventTime changes, so repeated ticks for the same second count
            // once; ticks 1, 1, 2 give countSec 2.
            if (lastSec != eventTime) {
                countSec++;
                lastSec = eventTime;
                onNewSec(countSec, avd.context);
            }
        }
    }

    /**
     * Either threshold is enough when set; for example secToMark 5 fires at eventTime 5. With
     * neither threshold set, the ad counts as watched at eventTime 1.
     */
    private boolean conditionToSendAdvWatched(final int secToMark, final int eventTime, final int percentToMark, final int currentPercent) {
        return (secToMark > 0 && eventTime >= secToMark)
                || (percentToMark > 0 && currentPercent >= percentToMark)
                || (eventTime == 1 && secToMark <= 0 && percentToMark <= 0);
    }

    @Override
    public void onVideoCompletion(final Avd avd, final int type) {
        send100Percent(avd, type);
    }

    @Override
    public void onVideoClose(final Avd avd) {
        sendAvdClose(avd);
    }

    /**
     * Skipped when the ad has no RPC context; otherwise sends the watch ids and the running
     * seconds count in a Bundle.
     */
    private synchronized void onNewSec(final int newCount, final RpcAvdContext context) {
        if (context != null) {
            final Bundle data = new Bundle();
            data.putString("watchid", context.watchid);
            data.putString("advwatchid", context.avdWatchId);
            data.putInt("seconds", newCount);
            data.putString("site", context.site);
            data.putString("uid", context.uid);
            data.putString("iviuid", BaseUtils.getIviUid());
            Presenter.getInst().sendModelMessage(6134, 0, 0, null, data);
        }
    }

    @Override
    public synchronized void sendMidrollWatched(final VideoFull videoWrapper) {
        Presenter.getInst().sendModelMessage(6127, 0, 0,
                new StatisticLayer.StatisticIds(videoWrapper.google_analytics_id, videoWrapper.tns_id)
        );
    }

    @Override
    public synchronized void sendPostrollWatched(final VideoFull videoWrapper) {
        Presenter.getInst().sendModelMessage(6128, 0, 0,
                new StatisticLayer.StatisticIds(videoWrapper.google_analytics_id, videoWrapper.tns_id)
        );
    }

    @Override
    public synchronized void sendAvdGot(final Avd avd, final long videoId) {
        if (!isSendGot) {
            isSendGot = true;
            try {
                final List<Object> tmp = new ArrayList<>();
                tmp.add(videoId);
                tmp.add(avd.id);
                tmp.add(avd.context.toJsonObject(BaseConstants.APP_INFO, factory.create().lastAdv()));
                Presenter.getInst().sendModelMessage(6130, 0, 0, tmp);
            } catch (final Exception e) {
                L.e(e);
            }
        }
    }

    @Override
    public synchronized void sendAvdClicked(final Avd avd, final long videoId, final int type) {
        try {
            if (!avd.clicked) {
                switch (type) {
                    case AvdList.TYPE_PREROLL:
                        GAHelper.trackAdv(GAModel.Adv.adv_preroll_tap);
                        break;
                    case AvdList.TYPE_PAUSEROLL:
                        GAHelper.trackAdv(GAModel.Adv.adv_pauseroll_tap);
                        break;
                    case AvdList.TYPE_MIDROLL:
                        GAHelper.trackAdv(GAModel.Adv.adv_midroll_tap);
                        break;
                    case AvdList.TYPE_POSTROLL:
                    case AvdList.TYPE_POSTROLL_PAUSE:
                        GAHelper.trackAdv(GAModel.Adv.adv_postroll_tap);
                        break;
                }
                L.d("addClick");
                StatisticLayer.addClick(avd);
                avd.clicked = true;
                final List<Object> tmp = new ArrayList<>();
                tmp.add(videoId);
                tmp.add(avd.id);
                tmp.add(avd.context.toJsonObject(BaseConstants.APP_INFO, factory.create().lastAdv()));
                Presenter.getInst().sendModelMessage(6132, 0, 0, tmp);
            }
        } catch (final Exception e) {
            L.e(e);
        }
    }

    @Override
    public synchronized void sendAvdWatched(final Avd avd, final VideoFull videoFull, final long videoId, final RpcContext context) {
        if (!isSendWatched) {
            L.d("Video id: ", videoId);
            factory.create().addAvd(avd, context.watchid, context.site);
            isSendWatched = true;
            if ("postroll".equals(avd.type)) {
                sendPostrollWatched(videoFull);
            } else if ("midroll".equals(avd.type)) {
                sendMidrollWatched(videoFull);
            }
            sendAudits(0, avd.px_audit);
            try {
                final List<Object> tmp = new ArrayList<>();
                tmp.add(videoId);
                tmp.add(avd.id);
                tmp.add(avd.context.toJsonObject(BaseConstants.APP_INFO, factory.create().lastAdv()));
                Presenter.getInst().sendModelMessage(6131, 0, 0, tmp);
            } catch (final Exception e) {
                L.e(e);
            }
        }
    }

    @Override
    public synchronized void sendAvdStart(final Avd avd, final int type) {
        if (!isSendStart) {

            L.d("Video id: ", avd.id);
            switch (type) {
                case AvdList.TYPE_PREROLL:
                    GAHelper.trackAdv(GAModel.Adv.adv_preroll_start);
                    break;
                case AvdList.TYPE_PAUSEROLL:
                    GAHelper.trackAdv(GAModel.Adv.adv_pauseroll_start);
                    break;
                case AvdList.TYPE_MIDROLL:
                    GAHelper.trackAdv(GAModel.Adv.adv_midroll_start);
                    break;
                case AvdList.TYPE_POSTROLL:
                case AvdList.TYPE_POSTROLL_PAUSE:
                    GAHelper.trackAdv(GAModel.Adv.adv_postroll_start);
                    break;
            }
            isSendStart = true;
            sendAudits(0, avd.px_vast_audit);
        }
    }

    @Override
    public synchronized void send25Percent(final Avd avd) {
        if (!isSend25Percent) {
            isSend25Percent = true;
            sendAudits(25, avd.px_audit_25);
        }
    }

    @Override
    public synchronized void send50Percent(final Avd avd) {
        if (!isSend50Percent) {
            isSend50Percent = true;
            sendAudits(50, avd.px_audit_50);
        }
    }

    @Override
    public synchronized void send75Percent(final Avd avd) {
        if (!isSend75Percent) {
            isSend75Percent = true;
            sendAudits(75, avd.px_audit_75);
        }
    }

    @Override
    public synchronized void send100Percent(final Avd avd, final int type) {
        if (!isSend100Percent) {
            switch (type) {
                case AvdList.TYPE_PREROLL:
                    GAHelper.trackAdv(GAModel.Adv.adv_preroll_end);
                    break;
                case AvdList.TYPE_PAUSEROLL:
                    GAHelper.trackAdv(GAModel.Adv.adv_pauseroll_end);
                    break;
                case AvdList.TYPE_MIDROLL:
                    GAHelper.trackAdv(GAModel.Adv.adv_midroll_end);
                    break;
                case AvdList.TYPE_POSTROLL:
                case AvdList.TYPE_POSTROLL_PAUSE:
                    GAHelper.trackAdv(GAModel.Adv.adv_postroll_end);
                    break;
            }
            isSend100Percent = true;
            sendAudits(100, avd.px_audit_100);
        }
    }

    @Override
    public synchronized void sendAvdClose(final Avd avd) {
        if (!isSendFinish) {
            isSendFinish = true;
            Presenter.getInst().sendModelMessage(6129, 101, 0, avd.close_px_audit);
        }
    }

    /**
     * Sends one message per URL with the mark (0, 25, 50, 75 or 100) as the first argument; a null
     * array sends nothing.
     */
    public static void sendAudits(final int mode, final String[] audits) {
        if (audits != null) {
            for (String audit : audits) {
                Presenter.getInst().sendModelMessage(6129, mode, 0, audit);
            }
        }
    }

    @Override
    public void sendAvdSkip(final int type) {
        switch (type) {
            case AvdList.TYPE_PREROLL:
                GAHelper.trackAdv(GAModel.Adv.adv_preroll_skip);
                break;
            case AvdList.TYPE_PAUSEROLL:
                GAHelper.trackAdv(GAModel.Adv.adv_pauseroll_skip);
                break;
            case AvdList.TYPE_MIDROLL:
                GAHelper.trackAdv(GAModel.Adv.adv_midroll_skip);
                break;
            case AvdList.TYPE_POSTROLL:
            case AvdList.TYPE_POSTROLL_PAUSE:
                GAHelper.trackAdv(GAModel.Adv.adv_postroll_skip);
                break;
        }
    }

    /**
     * Parcelable creator that rebuilds an instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<AvdStatistics> CREATOR = new Creator<AvdStatistics>() {
        @Override
        public AvdStatistics createFromParcel(Parcel source) {
            return new AvdStatistics(source);
        }

        @Override
        public AvdStatistics[] newArray(int size) {
            return new AvdStatistics[size];
        }
    };
}
