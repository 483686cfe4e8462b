/*
 * Sends playback and ad statistics to remote logger endpoints as form-encoded POST bodies. Each
 * logger method builds key=value pairs joined by '&' and escapes free-text values with encode. It
 * then closes the body with addDefault, which always appends site and uid last; loggerProblemPlay
 * instead builds its body with RequestBuilder. requestServers performs one blocking HTTP exchange
 * and throws IOException on network failure, so these methods belong off the main thread and
 * callers must handle the exception. No state is shared between calls apart from the constants.
 */
package ru.valvonex.framework.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

public class ExtStatisticMethods {
    /**
     * Each logger method posts to exactly one of these endpoints; the full URL, including its
     * trailing slash, is passed unchanged to requestServers.
     */
    private static final String URL_MEDIAINFO_SPEED = "http://api.statsprovider.example/logger/mediainfo/speed/";
    private static final String URL_BANDWIDTH_SPEED = "http://api.statsprovider.example/logger/bandwidth/speed/";
    private static final String URL_AVD_TIME = "http://logger.videoservice.example/logger/adv/time/";
    private static final String URL_CONTENT_TIME = "http://logger.videoservice.example/logger/content/time/";
    private static final String URL_CONTENT_LOAD_TIME = "http://api.statsprovider.example/logger/content/load/";
    private static final String URL_CONTENT_BUFFERING = "http://api.statsprovider.example/logger/content/buffering/";
    private static final String URL_PROBLEM_PLAY = "http://api.statsprovider.example/logger/servers/problems/";
    private static final String URL_CONTENT_DOWNLOAD = "http://logger.videoservice.example/logger/content/download/";


    private static final String LOGGER_IVI_URL = "http://logger.videoservice.example/logger/";
    private static final String LOGGER_DA_URL = "http://api.statsprovider.example/logger/";

    /**
     * Form field names used in the request bodies. PARAMETR_USER_ID and PARAMETR_IVI_UID hold the
     * same key text, so both constants address one field.
     */
    public static final String PARAMETR_WATCH_ID = "watchid";
    public static final String PARAMETR_ADV_WATCH_ID = "advwatchid";
    public static final String PARAMETR_SITE = "site";
    public static final String PARAMETR_UID = "uid";
    public static final String PARAMETR_USER_ID = "iviuid";
    public static final String PARAMETR_IVI_UID = "iviuid";
    public static final String PARAMETR_FROMSTART = "fromstart";
    public static final String PARAMETR_SPEED = "speed";
    public static final String PARAMETR_SECONDS = "seconds";
    public static final String PARAMETR_DURATION = "duration";
    public static final String PARAMETR_CONTENT_ID = "contentid";
    public static final String PARAMETR_CONTENT_FORMAT = "content_format";
    public static final String PARAMETR_CONTENT_URL = "content_url";
    public static final String PARAMETR_ERROR_TYPE = "error_type";
    public static final String PARAMETR_DEVICE = "device";
    public static final String PARAMETR_VERSION = "version";
    public static final String PARAMETR_PLATFORM = "platform";
    public static final String PARAMETR_PLATFORM_VERSION = "platform_version";
    public static final String PARAMETR_MANUFACTURER = "manufacturer";
    public static final String PARAMETR_CPU_ARC = "cpu_arc";
    public static final String PARAMETR_TYPE_ID = "type_id";
    public static final String PARAMETR_APP_VERSION = "app_version";
    public static final String PARAMETR_SESSION_ID = "sessionId";

    /**
     * Values of type_id that tell apart the three kinds of waiting reported to the same load-time
     * endpoint: initial start, buffering and seeking.
     */
    public static final int WATCH_LOAD_START_TYPE_ID = 1;
    public static final int WATCH_LOAD_BUFFERING_TYPE_ID = 2;
    public static final int WATCH_LOAD_REWIND_TYPE_ID = 3;

    /**
     * Reports a measured media speed. The float is turned into text and encoded, so 1.5 is sent as
     * speed=1%2E5; contentid is appended as a plain number and iviuid only when non-empty.
     */
    public static void loggerMediaInfoSpeed(String watchId, float speed, int contentId, String site, String uid, String iviuid) throws IOException {
        StringBuilder params = new StringBuilder();
        params.append(PARAMETR_WATCH_ID).append("=").append(encode(watchId)).append("&");
        params.append(PARAMETR_SPEED).append("=").append(encode(String.valueOf(speed))).append("&");
        params.append(PARAMETR_CONTENT_ID).append("=").append(contentId).append("&");
        if (!TextUtils.isEmpty(iviuid)) {
            params.append(PARAMETR_IVI_UID).append("=").append(iviuid).append("&");
        }
        addDefault(params, site, uid);
        requestServers(URL_MEDIAINFO_SPEED, params.toString());
    }

    /**
     * The three public load-time methods differ only in the type_id they pass. This one lists
     * duration before secondes in its own signature but forwards each by name into the position
     * the internal method expects.
     */
    public static void loggerStartLoadingTime(String watchId, int fromStart, int duration, int secondes, String contentFormat, int contentId, String site, String device, String uid, String iviuid) throws IOException {
        loggerLoadingTimeInternal(watchId, fromStart, secondes, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_START_TYPE_ID, iviuid);
    }

    public static void loggerBufferingTime(String watchId, int fromStart, int secondes, int duration, String contentFormat, int contentId, String site, String device, String uid, String iviuid) throws IOException {
        loggerLoadingTimeInternal(watchId, fromStart, secondes, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_BUFFERING_TYPE_ID, iviuid);
    }

    public static void loggerSeekWaitTime(String watchId, int fromStart, int secondes, int duration, String contentFormat, int contentId, String site, String device, String uid, String iviuid) throws IOException {
        loggerLoadingTimeInternal(watchId, fromStart, secondes, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_REWIND_TYPE_ID, iviuid);
    }

    /**
     * Builds the shared load-time body. With typeId 2, fromStart 30, duration 600 and secondes 4,
     * the body starts type_id=2&fromstart=30&duration=600&seconds=4&. It continues with the
     * encoded format, watch id and device, then the app version, the optional iviuid and finally
     * site and uid.
     */
    private static void loggerLoadingTimeInternal(String watchId, int fromStart, int secondes, int duration, String contentFormat, int contentId, String site, String device, String uid, int typeId, String iviuid) throws IOException {
        StringBuilder params = new StringBuilder();
        params.append(PARAMETR_TYPE_ID).append("=").append(typeId).append("&");
        params.append(PARAMETR_FROMSTART).append("=").append(fromStart).append("&");
        params.append(PARAMETR_DURATION).append("=").append(duration).append("&");
        params.append(PARAMETR_SECONDS).append("=").append(secondes).append("&");
        params.append(PARAMETR_CONTENT_FORMAT).append("=").append(encode(contentFormat)).append("&");
        params.append(PARAMETR_WATCH_ID).append("=").append(encode(watchId)).append("&");
        params.append(PARAMETR_CONTENT_ID).append("=").append(contentId).append("&");
        params.append(PARAMETR_DEVICE).append("=").append(encode(device)).append("&");
        params.append(PARAMETR_APP_VERSION).append("=").append(BaseConstants.APP_INFO.getVersion()).append("&");
        if (!TextUtils.isEmpty(iviuid)) {
            params.append(PARAMETR_IVI_UID).append("=").append(iviuid).append("&");
        }
        addDefault(params, site, uid);
        requestServers(URL_CONTENT_LOAD_TIME, params.toString());
    }

    /**
     * Always the last step of a body. It ends with uid and no trailing '&', so the pairs appended
     * before it, which all end with '&', join cleanly; site=web and uid=u1 add site=web&uid=u1.
     */
    private static void addDefault(StringBuilder params, String site, String uid) {
        params.append(PARAMETR_SITE).append("=").append(encode(site)).append("&");
        params.append(PARAMETR_UID).append("=").append(encode(uid));
    }

    /**
     * Reports watched content time. userId and iviuid are each appended under the iviuid key only
     * when non-empty, so a body can carry that key zero, one or two times.
     */
    public static void loggerContentTime(int contentId, String watchId, int from_start, int secondes, String userId, String site, String uid, String iviuid) throws IOException {
        StringBuilder params = new StringBuilder();
        params.append(PARAMETR_CONTENT_ID).append("=").append(contentId).append("&");
        params.append(PARAMETR_WATCH_ID).append("=").append(encode(watchId)).append("&");
        params.append(PARAMETR_FROMSTART).append("=").append(from_start).append("&");
        params.append(PARAMETR_SECONDS).append("=").append(secondes).append("&");
        params.append(PARAMETR_APP_VERSION).append("=").append(BaseConstants.APP_INFO.getVersion()).append("&");
        L.e("from_start:" + from_start);
        L.e("SECONDS:" + secondes);
        if (!TextUtils.isEmpty(userId)) {
            params.append(PARAMETR_IVI_UID).append("=").append(encode(userId)).append("&");
        }
        if (!TextUtils.isEmpty(iviuid)) {
            params.append(PARAMETR_IVI_UID).append("=").append(iviuid).append("&");
        }
        addDefault(params, site, uid);
        requestServers(URL_CONTENT_TIME, params.toString());
    }

    /**
     * Reports a content download. Here iviuid is appended without an emptiness check, so the key
     * is always present.
     */
    public static void loggerContentDownload(int contentId, String contentFormat, int duration, String site, String uid, String iviuid) throws IOException {
        StringBuilder params = new StringBuilder();
        params.append(PARAMETR_CONTENT_ID).append("=").append(contentId).append("&");
        params.append(PARAMETR_CONTENT_FORMAT).append("=").append(encode(contentFormat)).append("&");
        params.append(PARAMETR_DURATION).append("=").append(duration).append("&");
        params.append(PARAMETR_IVI_UID).append("=").append(iviuid).append("&");
        addDefault(params, site, uid);
        requestServers(URL_CONTENT_DOWNLOAD, params.toString());
    }

    /**
     * Reports seconds of ad playback, sending both the content watch id and the ad watch id.
     */
    public static void loggerAdvTime(String watchId, String advWatchId, int secondes, String site, String uid, String iviuid) throws IOException {
        StringBuilder params = new StringBuilder();
        params.append(PARAMETR_WATCH_ID).append("=").append(encode(watchId)).append("&");
        params.append(PARAMETR_ADV_WATCH_ID).append("=").append(encode(advWatchId)).append("&");
        params.append(PARAMETR_SECONDS).append("=").append(secondes).append("&");
        params.append(PARAMETR_APP_VERSION).append("=").append(BaseConstants.APP_INFO.getVersion()).append("&");
        if (!TextUtils.isEmpty(iviuid)) {
            params.append(PARAMETR_IVI_UID).append("=").append(iviuid).append("&");
        }
        addDefault(params, site, uid);

        requestServers(URL_AVD_TIME, params.toString());
    }

    /**
     * The duration is sent as a whole number of seconds: the cast truncates, so 2.9 seconds is
     * sent as duration=2.
     */
    public static void loggerBuffering(String watchId, int formstart, String site, String uid, float durationInSec, String iviuid) throws IOException {
        StringBuilder params = new StringBuilder();
        params.append(PARAMETR_WATCH_ID).append("=").append(encode(watchId)).append("&");
        params.append(PARAMETR_FROMSTART).append("=").append(formstart).append("&");
        params.append(PARAMETR_DURATION).append("=").append((int) durationInSec).append("&");
        if (!TextUtils.isEmpty(iviuid)) {
            params.append(PARAMETR_IVI_UID).append("=").append(iviuid).append("&");
        }
        addDefault(params, site, uid);
        requestServers(URL_CONTENT_BUFFERING, params.toString());
    }

    /**
     * Unlike loggerMediaInfoSpeed, speed here is an int and is appended directly without encode.
     * The iviuid and uid arguments come in the opposite order from most other methods.
     */
    public static void loggerBandwidthSpeed(String watchId, int speed, String site, String iviuid, String uid) throws IOException {
        StringBuilder params = new StringBuilder();
        params.append(PARAMETR_WATCH_ID).append("=").append(encode(watchId)).append("&");
        params.append(PARAMETR_SPEED).append("=").append(speed).append("&");
        if (!TextUtils.isEmpty(iviuid)) {
            params.append(PARAMETR_IVI_UID).append("=").append(iviuid).append("&");
        }
        addDefault(params, site, uid);
        requestServers(URL_BANDWIDTH_SPEED, params.toString());
    }

    /**
     * Reports a playback problem together with device details. A contentId of 0 and an empty error
     * type, URL, userId or iviuid are left out, while version and the platform fields are always
     * sent.
     */
    public static void loggerProblemPlay(int contentId, String contentUrl, String errorType, String userId, int appVersion, String iviuid) throws IOException {
        RequestBuilder builder = new RequestBuilder();

        if (contentId != 0) builder.putParametr(PARAMETR_CONTENT_ID, contentId);
        if (!TextUtils.isEmpty(errorType))
            builder.putParametr(PARAMETR_ERROR_TYPE, errorType);
        if (!TextUtils.isEmpty(contentUrl)) {
            builder.putParametr(PARAMETR_CONTENT_URL, contentUrl);

            // The session id is taken from the content URL's sessionID query parameter.
            // Uri.getQueryParameter returns it decoded, or null when it is absent, and then no
            // sessionId field is sent.
            String sessionId = Uri.parse(contentUrl).getQueryParameter("sessionID");
            if (sessionId != null) {
                builder.putParametr(PARAMETR_SESSION_ID, sessionId);
            }
        }
        if (!TextUtils.isEmpty(userId))
            builder.putParametr(PARAMETR_USER_ID, userId);
        if (!TextUtils.isEmpty(iviuid))
            builder.putParametr(PARAMETR_IVI_UID, iviuid);
        builder.putParametr(PARAMETR_VERSION, appVersion);
        builder.putParametr(PARAMETR_PLATFORM, "Android");
        builder.putParametr(PARAMETR_PLATFORM_VERSION, android.os.Build.VERSION.RELEASE);
        builder.putParametr(PARAMETR_MANUFACTURER, android.os.Build.MANUFACTURER);
        builder.putParametr(PARAMETR_CPU_ARC, android.os.Build.CPU_ABI);

        L.ee("parametrs: \n" + builder.buildPost());

        requestServers(URL_PROBLEM_PLAY, builder.buildPost());
    }

    /**
     * Percent-encodes a value as UTF-8 for a form body, returning null and empty strings
     * unchanged. For example, a_b.c d becomes a%5Fb%2Ec+d, since URLEncoder turns the space into
     * '+'.
     */
    public static String encode(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                string = URLEncoder.encode(string, "UTF-8");
                // URLEncoder leaves '_' and '.' as they are, so escape them explicitly
                string = string.replace("_", "%5F");
                string = string.replace(".", "%2E");
            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8 support, so this branch is not expected to run; the
                // checked exception is rethrown unchecked rather than declared.
                throw new RuntimeException(e);
            }
        }
        return string;
    }

    /**
     * Performs one blocking POST and writes params, if non-null, as the request body. The headers
     * above must be set before connect(), since HttpURLConnection rejects request properties once
     * connected.
     */
    public static void requestServers(String urlString, String params) throws IOException {
        L.i("Url: ", urlString, params);
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("User-Agent", BaseConstants.USER_AGENT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
        conn.connect();
        if (params != null) {
            DataOutputStream writer;
            writer = new DataOutputStream(conn.getOutputStream());
            // writeBytes writes one byte per char and drops each char's high byte, so the body is
            // expected to be ASCII, as encode output is.
            writer.writeBytes(params);
            writer.flush();
            writer.close();
        }
        // read the response to the end and discard it
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        while (reader.readLine() != null) ;
        // getInputStream above throws IOException when the server answers with an error status, so
        // a rejected report reaches the caller rather than passing silently.
        reader.close();
    }
}
