/*
 * Carries the identifiers of one playback (content, user, site, device, products), the times the
 * last preroll, midroll and pauseroll ads were shown, and the ids of a series' videos, and turns
 * them into the JSON object passed to RPC calls. toJsonObject builds that object and hands each ad
 * timestamp to putSeconds, so the server receives elapsed seconds rather than absolute times.
 */
package ru.valvonex.framework.model;

import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RpcContext extends GrandValue {
    public static final Parcelable.Creator<RpcContext> CREATOR = getCreator(RpcContext.class);

    @Value
    public int contentid;
    @Value
    public String uid;
    @Value
    public String iviuid;
    @Value
    public String watchid;
    @Value
    public String site;
    @Value
    public String device;
    @Value
    public String products;
    @Value
    public int siteInt;

    public String urlPart;
    // адвертайзинг
    @Value
    public long prerollTime = 0; // время последнего преролла
    @Value
    public long midrollTime = 0; // время последнего мидролла
    @Value
    public long pauserollTime = 0; // время последнего паузролла
    @Value
    public int[] serialVideoIds = new int[] {}; //массив ид видео сериала

    public RpcContext() {
        this.urlPart = "";
    }

    /**
     * Writes the whole seconds elapsed since time, a millisecond timestamp; e.g. an ad shown
     * 12,700 ms ago yields 12 because integer division truncates. A time of 0 or less, the field
     * default, means never shown and leaves the key absent.
     */
    public static void putSeconds(final JSONObject json, final long time, final String key) throws JSONException {
        final long now = System.currentTimeMillis();
        if (time > 0) {
            json.put(key, (now - time) / 1000);
        }
    }

    /**
     * Only the annotated identifiers, the timers, the series ids and the app version from appInfo
     * go into the result; siteInt and urlPart are not written.
     */
    public JSONObject toJsonObject(IAppInfo appInfo, final long watchTime) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("contentid", contentid);
        obj.put("uid", uid);
        if (!TextUtils.isEmpty(iviuid)) {
            obj.put("iviuid", iviuid);
        }
        obj.put("watchid", watchid);
        obj.put("site",site);
        obj.put("device", device);
        if (!TextUtils.isEmpty(products)) {
            obj.put("products", products);
        }
        JSONObject timersObj = new JSONObject();
        putSeconds(timersObj, prerollTime, "preroll");
        putSeconds(timersObj, midrollTime, "midroll");
        putSeconds(timersObj, pauserollTime, "pauseroll");
        obj.put("adv_last_by_type", timersObj);
        JSONArray jsonArrayIds = new JSONArray();
        for (int i = 0; i < serialVideoIds.length; i++) {
            jsonArrayIds.put(serialVideoIds[i]);
        }
        // The array is built even when empty but attached only when it holds ids, so an empty
        // series list omits the key.
        if (serialVideoIds.length > 0) {
            obj.put("serial_video_ids", jsonArrayIds);
        }

        obj.put("app_version", appInfo.getVersion());
        return obj;
    }
}
