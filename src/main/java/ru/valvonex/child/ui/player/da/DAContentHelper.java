/*
 * Requests the video's full info from the JSON server and drives the content reports tied to
 * playback. requestContent builds a da.content.get request, parses the reply with DAParser and
 * then registers threshold events: GaHelper actions at 25, 50 and 75 percent and at the credits
 * start, plus an end counter hit when tnsId is set. The player then calls handlePercent with the
 * fraction watched, and each event fires once when its threshold is reached. sendWatchedReport
 * sends da.content.watched once per instance; on success it tracks "Start" and the player and
 * start counter hits.
 */
package ru.valvonex.child.ui.player.da;

import android.text.TextUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.child.data.Video;
import ru.valvonex.child.utils.GaHelper;
import ru.valvonex.child.utils.Http;
import ru.valvonex.child.utils.IviConnectException;

public class DAContentHelper {
    private static final String TAG = "DAContentLogger";

    /**
     * $SITE$ is replaced with mContext.tnsId; these hits are sent only when tnsId is not null.
     */
    private static final String TNS_PLAYER_TEMPLATE = "http://www.tns-counter.ru/V13a****YOUR_TNS_ACCOUNT/ru/CP1251/tmsec=$SITE$_player/";
    private static final String TNS_START_TEMPLATE  = "http://www.tns-counter.ru/V13a****YOUR_TNS_ACCOUNT/ru/CP1251/tmsec=$SITE$_playstart/";
    private static final String TNS_END_TEMPLATE  = "http://www.tns-counter.ru/V13a****YOUR_TNS_ACCOUNT/ru/CP1251/tmsec=$SITE$_playend/";

    private DAContext mContext;
    private DAParser mParser;

    /**
     * Events are only ever appended, so calling requestContent again registers a second set of the
     * same thresholds.
     */
    private Vector<DAContentHelper.VideoEvent> mEvents;

    /**
     * A one-shot threshold action: mPercent is a fraction of the video, and the action runs the
     * first time progress reaches it.
     */
    private static class VideoEvent {
        private float mPercent = 0;
        private Runnable mAction = null;
        private boolean mSend = false;

        protected VideoEvent(float percent, Runnable runnable) {
            mPercent = percent;
            mAction = runnable;
        }

        protected void handlePercent(float percent) {
            // Example: with mPercent 0.5, a call with 0.3 does nothing, 0.55 runs the action, and
            // a later 0.9 is skipped because mSend is set. Dropping mAction releases the runnable.
            if (percent>=mPercent && !mSend) {
                mSend = true;
                mAction.run();
                mAction = null;
            }
        }
    }

    /**
     * Set before the request is sent, so a failed watched report is not retried by later calls.
     */
    private boolean isContentReportSend = false;

    public DAContentHelper(DAContext context, DAParser parser) {
        mContext = context;
        mParser = parser;
        mEvents = new Vector<DAContentHelper.VideoEvent>();
    }

    /**
     * Запрашивает информацию о контенте
     *
     * @return - content
     */
    public Video requestContent() {
        String pageText = null;
        try {
            JSONObject request = buildContentGetRequest();
            pageText = Http.loadText("http://api.adserver.example/api/json/", "YOUR_DA_LOGIN", "YOUR_DA_PASSWORD", 2,
                    request.toString());
        } catch (IviConnectException | JSONException e) {
            // A network or request-building error returns null before any events are registered.
            return null;
        }
        if (TextUtils.isEmpty(pageText)) {
            return null;
        }
        Video video;
        try {
            // Events are registered only after a successful parse. Any exception here returns
            // null, though events added before the exception stay registered.
            video = mParser.parseVideoFullInfo(pageText, mContext);

            addGaEvent(0.25f, "25");
            addGaEvent(0.5f, "50");
            addGaEvent(0.75f, "75");
            // Credits threshold as a fraction: creditsBeginTime 5400 with duration 6000 gives 0.9.
            addGaEvent(((float) video.creditsBeginTime) / video.duration, "End");

            if (mContext.tnsId != null) {
                // The end counter hit shares the "End" threshold and is sent with a direct
                // Http.loadText, any failure being ignored.
                addEvent(((float) video.creditsBeginTime) / video.duration, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Http.loadText(TNS_END_TEMPLATE.replace("$SITE$", mContext.tnsId));
                        } catch (Throwable e) {}
                    }
                });
            }

        } catch (Exception e) {
            video = null;
        }
        return video;
    }

    /**
     * Запускает события, порог которых достигнут указанной долей просмотра.
     *
     * @param percent
     */
    public void handlePercent(float percent) {
        // Each reached action runs on the calling thread, including the end counter request.
        for (VideoEvent event : mEvents) {
            event.handlePercent(percent);
        }
    }

    public void sendWatchedReport() {
        if (!isContentReportSend) {
            isContentReportSend = true;
            try {
                JSONObject request = buildContentWatchedRequest();
                // The callback runs only on success; onError does nothing, and since the flag is
                // already set the report is not sent again.
                Http.loadTextAsync("http://api.adserver.example/api/json/", "YOUR_DA_LOGIN", "YOUR_DA_PASSWORD", 2, request.toString(), new Http.OnTextLoaded() {
                    @Override
                    public void onLoaded(String url, String textData) {
                        GaHelper.trackEvent("Video", "Start");
                        try {
                            if (mContext.tnsId != null) {
                                Http.sendAsync(TNS_PLAYER_TEMPLATE.replace("$SITE$", mContext.tnsId));
                                Http.sendAsync(TNS_START_TEMPLATE.replace("$SITE$", mContext.tnsId));
                            }
                        } catch (Throwable e) {}
                    }

                    @Override
                    public void onError(IviConnectException e) {}
                });
            } catch (Throwable e) {}
        }
    }

    public void sendPauseReport() {
        GaHelper.trackEvent("Video", "Pause");
    }

    public void sendBrokenLinkReport() {
        GaHelper.trackEvent("Video", "Linkerror");
    }

    public void sendLowSpeedReport() {
        GaHelper.trackEvent("Video", "Buffer");
    }

    public void sendTimeoutReport() {
        GaHelper.trackEvent("Video", "Timeouterror");
    }

    /**
     * gaAction is captured so each runnable tracks its own action label when its threshold fires.
     */
    private void addGaEvent(float percent, final String gaAction) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GaHelper.trackEvent("Video", gaAction);
            }
        };
        addEvent(percent, runnable);
    }

    private void addEvent(float percent, Runnable runnable) {
        mEvents.add(new VideoEvent(percent, runnable));
    }

    /**
     * Same params layout as the get request: [contentId, parameter dict].
     */
    private JSONObject buildContentWatchedRequest() throws JSONException {
        JSONObject request = new JSONObject();
        JSONArray params = new JSONArray();
        params.put(mContext.contentId);

        JSONObject paramsDict = new JSONObject();
        paramsDict.put("contentid", mContext.contentId);
        paramsDict.put("site", mContext.siteId);
        paramsDict.put("watchid", mContext.watchId);
        paramsDict.put("uid", mContext.uid);

        params.put(paramsDict);
        request.put("params", params);
        request.put("method", Methods.DA_CONTENT_WATCHED);

        return request;
    }

    private JSONObject buildContentGetRequest() throws JSONException {
        JSONObject request = new JSONObject();

        JSONArray params = new JSONArray();
        params.put(mContext.contentId);

        JSONObject paramsDict = new JSONObject();
        paramsDict.put("contentid", mContext.contentId);
        paramsDict.put("uid", mContext.uid);
        paramsDict.put("watchid", mContext.watchId);
        paramsDict.put("site", mContext.siteId);

        params.put(paramsDict);
        request.put("params", params);
        request.put("method", Methods.DA_CONTENT_GET);

        return request;
    }

    /**
     * Values sent in the request's "method" field.
     */
    private static class Methods {
        protected static final String DA_CONTENT_GET = "da.content.get";
        protected static final String DA_CONTENT_WATCHED = "da.content.watched";
    }
}
