/*
 * Adds advertising state to the JSON-RPC context that RpcContext builds. Its @Value fields are
 * presumably read by RpcContext's machinery through getCreator for parceling. toJsonObject extends
 * the parent's object with exclusions, the current ad and watch ids, shown id lists, the
 * previous-data objects and the time since the last ad.
 */
package ru.valvonex.framework.model;

import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.PreviousData;

public class RpcAvdContext extends RpcContext {

    /**
     * -1 means no ad video, and advid is then omitted.
     */
    @Value
    public int avdVideoId = -1;
    @Value
    public String avdWatchId;

    @Value
    public String[] ids;
    @Value
    public String[] orderIds;
    @Value
    public String[] campaignIds;

    @Value
    public PreviousData sitesPrev;
    @Value
    public PreviousData camplationsPrev;
    @Value
    public PreviousData ordersPrev;
    @Value
    public PreviousData idsPrev;
    /**
     * Starts empty, so exclude_orders is omitted until orders are added.
     */
    @Value
    public int[] excludeOrders = new int[0];
    public static final Parcelable.Creator<RpcAvdContext> CREATOR = getCreator(RpcAvdContext.class);

    @Override
    public JSONObject toJsonObject(IAppInfo app, long last) throws Exception {
        JSONObject context = super.toJsonObject(app, last);
        {
            JSONArray excludes = new JSONArray();
            for (int i = 0; i < excludeOrders.length; i++) {
                excludes.put(excludeOrders[i]);
            }
            if (excludeOrders.length > 0) {
                context.put("exclude_orders", excludes);
            }
        }
        if (avdVideoId != -1) {
            context.put("advid", avdVideoId);
        }
        context.put("advwatchid", avdWatchId);
        {
            // campaignIds, orderIds and ids must be non-null here. Each is copied in order into a
            // JSON array that is always written.
            JSONArray jValues = new JSONArray();
            for (String value : campaignIds) {
                jValues.put(value);
            }
            context.put("shown_campaign_ids", jValues);
        }
        {
            JSONArray jValues = new JSONArray();
            for (String value : orderIds) {
                jValues.put(value);
            }
            context.put("shown_order_ids", jValues);
        }
        {
            JSONArray jValues = new JSONArray();
            for (String value : ids) {
                jValues.put(value);
            }
            context.put("shown_video_ids", jValues);
        }
        // All four PreviousData fields must be set before serializing.
        context.put("previous_sites", sitesPrev.toJsonObject());
        context.put("previous_campaigns", camplationsPrev.toJsonObject());
        context.put("previous_orders", ordersPrev.toJsonObject());
        context.put("previous_videos", idsPrev.toJsonObject());
        // last is a millisecond timestamp, and the key is written only when it is positive.
        // Elapsed time is clamped at 0 and then truncated to whole seconds: 2500 ms ago gives 2.
        if (last > 0) {
            long seconds = (System.currentTimeMillis() - last);
            if (seconds < 0) {
                seconds = 0;
            }
            seconds = seconds / 1000;
            context.put("last_adv", seconds);
        }
        return context;
    }
}
