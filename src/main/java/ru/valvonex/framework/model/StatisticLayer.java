/*
 * Handles statistics messages for the presenter framework as a model layer. handleMessage picks an
 * action by msg.what, unpacks a Bundle, a URL string, a StatisticIds or a three-element list, and
 * forwards the values to IviJsonRpc, ExtStatisticMethods, GAHelper or a plain HTTP hit. It returns
 * true for handled codes and false for unknown ones or when a handler throws. The static helpers
 * form the HTTP path: loadUrl fetches a URL synchronously and discards the body, first letting
 * handleAdriverUrl send it with a stored cookie and save the new one. loadUrlInThread moves that
 * work onto a new thread for the ad skip and click trackers.
 */
package ru.valvonex.framework.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

@Presenter.ModelLayer
public class StatisticLayer implements Presenter.ModelLayerInterface {

    /**
     * Held from init; neither handleMessage nor the static helpers read it.
     */
    protected Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    /**
     * Each prefix and suffix pair wraps a counter id and is handed to loadTns together with the
     * StatisticIds from the message.
     */
    public static final String TNS_START1_VIDEO_PREV = "http://www.tns-counter.ru/V13a****ivi_ru/ru/CP1251/tmsec=";
    public static final String TNS_START1_VIDEO_SUFF = "_player/";
    public static final String TNS_START2_VIDEO_PREV = "http://www.tns-counter.ru/V13a****ivi_ru/ru/CP1251/tmsec=";
    public static final String TNS_START2_VIDEO_SUFF = "_playstart/";
    public static final String TNS_FINISH_VIDEO_PREF = "http://www.tns-counter.ru/V13a****ivi_ru/ru/CP1251/tmsec=";
    public static final String TNS_FINISH_VIDEO_SUFF = "_playend/";

    @Override
    public boolean handleMessage(final Message msg) {
        // On this path unknown codes are also reported handled, unlike when sending is enabled,
        // where they fall through to false.
        if (!BaseBuildConfiguration.sendStatistics) {
            // даже если отправка статистики отключена, сообщение считается обработанным
            return true;
        }

        // Any exception thrown while unpacking or sending (a bad cast, a missing list element,
        // malformed JSON) is logged by the catch below, and the method then returns false instead
        // of true.
        try {
            switch (msg.what) {
                case 6117: {
                    // The context arrives as a JSON string and is parsed into a new object here,
                    // so the offline flag (arg1 equal to 1) is added without touching the sender's
                    // data; a malformed string throws and the message ends unhandled.
                    final Bundle bundle = msg.getData();
                    final String contentId = bundle.getString("content_id");
                    final String rpcContextString = bundle.getString("context");
                    JSONObject rpcContext = new JSONObject(rpcContextString);
                    rpcContext.put("offline", msg.arg1 == 1);
                    IviJsonRpc.contentWatched(contentId, rpcContext);
                    L.d("<statistics> send video watched");
                    return true;
                }
                case 6124:
                    // Reported through GAHelper only; the message carries no data for this code.
                    GAHelper.trackVideoError(GAHelper.VideoError.video_link_not_valid);
                    L.d("<statistics> send video link not valid");
                    return true;
                case 6129:
                    // msg.obj must be the full URL string; the request runs synchronously on the
                    // thread handling the message, and arg1 is only logged.
                    loadUrl((String) msg.obj);
                    L.d("<statistics> send px audit ", msg.arg1);
                    return true;
                case 6118:
                    // Both counters take the same StatisticIds from msg.obj and are called in this
                    // order.
                    loadTns(TNS_START1_VIDEO_PREV, msg.obj, TNS_START1_VIDEO_SUFF);
                    loadTns(TNS_START2_VIDEO_PREV, msg.obj, TNS_START2_VIDEO_SUFF);
                    L.d("<statistics> send video start");
                    return true;
                case 6123:
                    // Acknowledged without sending anything.
                    return true;
                case 6122:
                    loadTns(TNS_FINISH_VIDEO_PREF, msg.obj, TNS_FINISH_VIDEO_SUFF);
                    L.d("<statistics> send video finish");
                    return true;
                case 6126:
                    GAHelper.trackVideoError(GAHelper.VideoError.wait_video_end);
                    L.d("<statistics> send video wait end");
                    return true;
                case 6130: {
                    // msg.obj must be a list of at least three elements, passed through unchanged
                    // and in order; a shorter list throws IndexOutOfBoundsException and the
                    // message is reported unhandled.
                    final List<Object> list = (List<Object>) msg.obj;
                    IviJsonRpc.advGot(list.get(0), list.get(1), list.get(2));
                    L.d("<statistics> send adv got");
                    return true;
                }
                case 6131: {
                    // Same three-element list rule as the case above; the click case below follows
                    // it as well.
                    final List<Object> list = (List<Object>) msg.obj;
                    IviJsonRpc.advWatched(list.get(0), list.get(1), list.get(2));
                    L.d("<statistics> send adv watched");
                    return true;
                }
                case 6132: {
                    final List<Object> list = (List<Object>) msg.obj;
                    IviJsonRpc.advClicked(list.get(0), list.get(1), list.get(2));
                    L.d("<statistics> send adv clicked");
                    return true;
                }
                case 6133: {
                    // Bundle.getInt yields 0 and getString yields null for keys the sender left
                    // out, so in this and the following cases missing values reach
                    // ExtStatisticMethods as 0 or null rather than failing.
                    final Bundle bundle = msg.getData();
                    final int contentId = bundle.getInt("contentid");
                    final String watchId = bundle.getString("watchid");
                    final int position = bundle.getInt("fromstart");
                    final int seconds = bundle.getInt("seconds");
                    final String iviuid = bundle.getString("iviuid");
                    final String site = bundle.getString("site");
                    final String uid = bundle.getString("uid");
                    final String device = bundle.getString("iviuid");
                    L.d("iviuid, SEND_LOGGER_CONTENT_TIME:", device);
                    ExtStatisticMethods.loggerContentTime(contentId, watchId, position, seconds, iviuid, site, uid, device);
                    L.d(1, "<statistics> send logger content time Seconds: " + seconds + " Current time: " + position);
                    return true;
                }
                case 6134: {
                    final Bundle bundle = msg.getData();
                    final String watchId = bundle.getString("watchid");
                    final String advWatchId = bundle.getString("advwatchid");
                    final int seconds = bundle.getInt("seconds");
                    final String site = bundle.getString("site");
                    final String uid = bundle.getString("uid");
                    final String device = bundle.getString("iviuid");
                    L.d("iviuid, SEND_LOGGER_AVD_TIME:", device);
                    ExtStatisticMethods.loggerAdvTime(watchId, advWatchId, seconds, site, uid, device);
                    L.e("<statistics> send logger avd time ", seconds);
                    return true;
                }
                case 6135: {
                    final Bundle bundle = msg.getData();
                    final String watchid = bundle.getString("watchid");
                    final int position = bundle.getInt("fromstart");
                    final int seconds = bundle.getInt("seconds");
                    final int duration = bundle.getInt("duration");
                    final String contentFormat = bundle.getString("content_format");
                    final int contentId = bundle.getInt("contentid");
                    final String site = bundle.getString("site");
                    final String devId = bundle.getString("device");
                    final String uid = bundle.getString("uid");
                    final String device = bundle.getString("iviuid");
                    L.d("iviuid, SEND_LOGGER_CONTENT_BUFFERING:", device);
                    ExtStatisticMethods.loggerBufferingTime(watchid, position, seconds, duration, contentFormat, contentId, site, devId, uid, device);
                    L.d(1, "<statistics> send content buffering");
                    return true;
                }
                case 6136: {
                    final Bundle bundle = msg.getData();
                    final String watchId = bundle.getString("watchid");
                    final int speed = bundle.getInt("speed");
                    final String iviuid = bundle.getString("iviuid");
                    final String site = bundle.getString("site");
                    final String uid = bundle.getString("uid");
                    final String device = bundle.getString("iviuid");
                    L.d("iviuid, SEND_LOGGER_BANDWIDTH_SPEED:", device);
                    ExtStatisticMethods.loggerBandwidthSpeed(watchId, speed, site, iviuid, uid);
                    L.e("<statistics> send bandwidth speed");
                    return true;
                }
                case 6137: {
                    final Bundle bundle = msg.getData();
                    final int contentId = bundle.getInt("contentid");
                    final String contentUrl = bundle.getString("content_url");
                    final String errorType = bundle.getString("error_type");
                    final String devId = bundle.getString("iviuid");
                    final String device = bundle.getString("iviuid");
                    L.d("iviuid, SEND_LOGGER_PROBLEM_PLAY:", device);
                    // The app version comes from BaseConstants.APP_INFO rather than from the
                    // Bundle.
                    ExtStatisticMethods.loggerProblemPlay(contentId, contentUrl, errorType, devId, BaseConstants.APP_INFO.getVersion(),
                            device);
                    L.e("<statistics> send problem play");
                    return true;
                }
                case 6138: {
                    final Bundle bundle = msg.getData();
                    final String watchid = bundle.getString("watchid");
                    final int contentid = bundle.getInt("contentid");
                    final int position = bundle.getInt("fromstart");
                    final int seconds = bundle.getInt("seconds");
                    final int duration = bundle.getInt("duration");
                    final String contentFormat = bundle.getString("content_format");
                    final String site = bundle.getString("site");
                    final String device = bundle.getString("device");
                    final String uid = bundle.getString("uid");
                    final String devId = bundle.getString("iviuid");
                    L.d("iviuid, SEND_LOGGER_START_LOADING_TIME:", devId);
                    ExtStatisticMethods.loggerStartLoadingTime(watchid, position, duration, seconds, contentFormat, contentid, site, device, uid, devId);
                    L.e("<statistics> send start loading time");
                    return true;
                }
                case 6139: {
                    final Bundle bundle = msg.getData();
                    final int contentId = bundle.getInt("contentid");
                    final String watchId = bundle.getString("watchid");
                    final int position = bundle.getInt("fromstart");
                    final String site = bundle.getString("site");
                    final int seconds = bundle.getInt("seconds");
                    final String uid = bundle.getString("uid");
                    final String device = bundle.getString("device");
                    final String contentFormat = bundle.getString("content_format");
                    final int duration = bundle.getInt("duration");
                    final String iviuid = bundle.getString("iviuid");
                    L.d("iviuid, SEND_LOGGER_SEEK_BUFFERING_TIME:", iviuid);
                    ExtStatisticMethods.loggerSeekWaitTime(watchId, position, seconds, duration, contentFormat, contentId, site, device, uid,
                            iviuid);
                    L.d(1, "<statistics> send after seek content buffering");
                    return true;
                }
                case 6140: {
                    final Bundle bundle = msg.getData();
                    final int contentid = bundle.getInt("contentid");
                    final String contentFormat = bundle.getString("content_format");
                    // The value read from the duration key is passed as the time argument.
                    final int time = bundle.getInt("duration");
                    final String site = bundle.getString("site");
                    final String uid = bundle.getString("uid");
                    final String iviuid = bundle.getString("iviuid");
                    ExtStatisticMethods.loggerContentDownload(contentid, contentFormat, time, site, uid, iviuid);
                    L.d(1, "<statistics> send logger content download contentId:" + contentid);
                    return true;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            L.ee(ex);
        }
        // Reached for unknown codes and after a caught exception.
        return false;
    }

    /**
     * obj must be a StatisticIds; its ga id becomes the middle of the URL, and a null or empty id
     * sends nothing.
     */
    public static void loadGa(final String prefix, final Object obj, final String suffix) {
        final StatisticIds statisticIds = (StatisticIds) obj;
        loadUrl(prefix, statisticIds.ga, suffix);
    }

    public static void loadTns(final String prefix, final Object obj, final String suffix) {
        // obj must be a StatisticIds; any other type throws ClassCastException, which
        // handleMessage's catch turns into a false return.
        final StatisticIds statisticIds = (StatisticIds) obj;
        if (!TextUtils.isEmpty(statisticIds.tns)) {
        }
    }

    /**
     * Pairs the two counter ids for one video; either may be null or empty, which the loaders
     * treat as nothing to send.
     */
    public static class StatisticIds {
        public StatisticIds(final String ga, final String tns) {
            this.ga = ga;
            this.tns = tns;
        }

        public String ga;
        public String tns;
    }

    /**
     * Concatenates with no separators, e.g. prefix "a/", id "42" and suffix "/b" give "a/42/b"; an
     * empty id skips the request, so no URL missing its id is hit.
     */
    public static void loadUrl(final String prefix, final String contentId, final String suffix) {
        if (!TextUtils.isEmpty(contentId)) {
            loadUrl(prefix + contentId + suffix);
        }
    }

    /**
     * Blocks the calling thread on the network. URLs that handleAdriverUrl reports as handled are
     * not fetched again here; any other failure is logged and swallowed.
     */
    public static void loadUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!handleAdriverUrl(url)) {
                try {
                    L.d("url: ", url);
                    URL uurl = new URL(url);
                    URLConnection uc = uurl.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                    // The response is read to the end so the request completes; its content is
                    // discarded.
                    while ((in.readLine()) != null) {
                        // Read server's answer
                    }
                    in.close();
                } catch (Exception ex) {
                    L.e(ex);
                }
            }
        }
    }

    /**
     * Requests adriver urls with the stored "cid" cookie and stores the "cid" cookie received back.
     * Returns true if the url was an adriver url.
     */
    public static boolean handleAdriverUrl(final String url) {
        // Stays false for URLs without the marker and when the request throws, in which case
        // loadUrl falls back to an ordinary connection for the same URL.
        boolean result = false;
        try {
            if (url.contains("ad.adriver")) {
                // A new client per call means its cookie store holds only cookies received during
                // this request.
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpGet httpRequest = new HttpGet(url);
                httpRequest.setHeader("Referer", "http://valvonex.ru/");
                httpRequest.setHeader("User-Agent", BaseConstants.USER_AGENT_AVD);
                // The cookie saved by the previous call is replayed as a raw header; null means
                // none has been stored yet.
                String storedCookie = PreferencesManager.getInst().get("cid_cookie", null);
                if (storedCookie != null) {
                    httpRequest.setHeader("Cookie", storedCookie);
                    L.d("Cookie: ", storedCookie);
                }
                httpclient.execute(httpRequest);
                String cookie = null;
                List<Cookie> cookies = httpclient.getCookieStore().getCookies();
                if ((cookies != null) && (cookies.size() > 0)) {
                    // Only the first cookie named cid is kept, formatted as name=value so it can
                    // be sent as is next time; if none came back, the stored one is left
                    // unchanged.
                    for (Cookie ck : cookies) {
                        // "cookieName=cookieValue"
                        String cookieName = ck.getName();
                        String cookieVal = ck.getValue();
                        if (cookieName.equals("cid")) {
                            cookie = cookieName + "=" + cookieVal;
                            break;
                        }
                    }
                }
                if (cookie != null) {
                    L.d("New cookie: ", cookie);
                    PreferencesManager.getInst().put("cid_cookie", cookie);
                }

                // Set only after the request and the cookie handling finish without an exception.
                result = true;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return result;
    }

    /**
     * Fires only when the ad has a skip URL, on a separate thread so the caller is not blocked by
     * the request.
     */
    public static void skipAdd(final Avd avd) {
        if (!TextUtils.isEmpty(avd.skipAdd)) {
            loadUrlInThread(avd.skipAdd);
        }
    }

    public static void addClick(final Avd avd) {
        if (!TextUtils.isEmpty(avd.addClick)) {
            L.d("addClick");
            loadUrlInThread(avd.addClick);
        }
    }

    /**
     * Starts a new thread per call with no pooling; loadUrl already catches its own exceptions,
     * and this catch covers anything else raised inside run.
     */
    public static void loadUrlInThread(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    L.d("Click");
                    loadUrl(url);
                } catch (Exception e) {
                    L.e(e);
                }
            }
        }.start();
    }

    @Override
    public Object getStatus() {
        return null;
    }
}
