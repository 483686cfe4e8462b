/*
 * Entry point the player uses for one video; it builds the shared DAContext (siteId taken from
 * Settings), the DAParser and the content and ad helpers. getContent must run first, because
 * handleVideoProgress returns unknown until video info is loaded. getAdv and the progress handlers
 * trigger the one-shot content watched report. handleVideoProgress tells which ad type to show at
 * a given second. Ad progress, click and skip are passed on to DAAdvHelper. The save and restore
 * methods keep watchId across a saved instance state.
 */
package ru.valvonex.child.ui.player.da;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import ru.valvonex.child.Settings;
import ru.valvonex.child.data.Adv;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.player.AdvBlock;

public class DAHelper {
    private static final String PARAM_REPOST_STATE = "DAHelper.isContentReportSend";
    private static final String PARAM_WATCH_ID = "DAHelper.watchId";

    private DAContext mContext;
    private DAParser mParser;
    private DAContentHelper mContentHelper;
    private DAAdvHelper mAdvHelper;

    private boolean watchSend = false;
    private int i = 0;

    private Video mVideoInfo;
    public int maxPauserolls = 0;

    public DAHelper(Context context, Video video) {
        mParser = new DAParser();
        // The video's Id becomes contentId for every request and watch id.
        mContext = new DAContext(context, video.Id);
        mContext.siteId = Settings.siteId;
        mContentHelper = new DAContentHelper(mContext, mParser);
        mAdvHelper = new DAAdvHelper(mContext, mParser);
    }

    public void setSiteId(String siteId) {
        mContext.siteId = siteId;
    }

    public DAAdvHelper advHelper() {
        return mAdvHelper;
    }

    public DAContentHelper contentHelper() {
        return mContentHelper;
    }

    public String getWatchId() {
        return mContext.watchId;
    }

    public String getAdvWatchId(Adv adv) {
        return mAdvHelper.getWatchId(adv);
    }

    public Video getContent() {
        mVideoInfo = mContentHelper.requestContent();
        // Falls back to 0 pauserolls when the content request failed.
        maxPauserolls = (mVideoInfo != null) ? mVideoInfo.maxPauserolls : 0;
        return mVideoInfo;
    }

    public AdvBlock getAdv(Adv.AdvType advType) {

        // sendWatchedReport has its own one-shot flag, so calling it here again and again still
        // sends only once.
        if (!watchSend) {
            mContentHelper.sendWatchedReport();
        }

        // May be null when the ad server gives no usable reply.
        return mAdvHelper.loadAdvByType(advType);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(PARAM_REPOST_STATE, mContext.contentWatchedSend);
        outState.putString(PARAM_WATCH_ID, mContext.watchId);
    }

    public void onRestoreInstanceState(Bundle state) {
        // A missing or empty saved watchId keeps the one generated by this instance's DAContext.
        mContext.contentWatchedSend = state.getBoolean(PARAM_REPOST_STATE, false);
        String watchId = state.getString(PARAM_WATCH_ID);
        if (!TextUtils.isEmpty(watchId)) {
            mContext.watchId = watchId;
        }
    }

    /**
     * Обрабатывает ситуации просмотра фильма и выдает тип ролика, который нужно показывать.
     *
     * @param contentSecond - текущая секунда контента
     */
    public Adv.AdvType handleVideoProgress(int contentSecond, int watchSecond) {
        if (mVideoInfo != null) {
            int sec = contentSecond;

            // время просмотра, после которого нужно слать da.content.watched
            if (sec > mVideoInfo.duration * mVideoInfo.percentToMark / 100 && !watchSend) {
                watchSend = true;
                mContentHelper.sendWatchedReport();
            }

            int size = 0;
            if (mVideoInfo.advPauseTimes != null) {
                size = mVideoInfo.advPauseTimes.size();
            }

            for (i = 0; i < size; i++) {
                Video.AdvPause pause = mVideoInfo.advPauseTimes.get(i);
                int position = pause.position;
                // Matches within one second either side, so a pause at 300 fires at 299, 300 or
                // 301. The shown flag makes each pause fire once, and the first match in list
                // order wins for this call.
                if (Math.abs(position - sec) < 2 && !pause.shown) {
                    pause.shown = true;
                    return pause.type;
                }
            }
            return Adv.AdvType.unknown;
        } else {
            return Adv.AdvType.unknown;
        }
    }

    public void handleAdvProgress(final Adv adv, final int sec) {
        if (!watchSend) {
            mContentHelper.sendWatchedReport();
        }
        // Each call starts a new AsyncTask, so the report requests run off the caller's thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Called on every progress tick past secondToMark, but the Adv watched flag limits
                // the report to one.
                if (sec >= adv.secondToMark )  {
                    mAdvHelper.sendWatchedReport(adv);
                }
                // The fraction of the ad played: sec 15 of a 30-second ad passes 0.5.
                adv.handlePercent((float) sec / (float) adv.duration);
                return null;
            }
        };
        task.execute();
    }

    public void handleAdvClick(Adv adv) {
        mAdvHelper.sendClickReport(adv);
    }

    public void handleAdvSkip(Adv adv) {
        // Skipping is accepted only for skippable ads; otherwise the exception is thrown and no
        // close report is sent.
        if (!adv.canSkip) {
            throw new IllegalArgumentException();
        }
        mAdvHelper.sendCloseReport(adv);
    }
}
