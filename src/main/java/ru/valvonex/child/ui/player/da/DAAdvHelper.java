/*
 * Fetches ad blocks from the JSON ad server and sends per-ad reports for receipt, watch, click and
 * close. loadAdvByType builds a da.adv.get request from the shared DAContext, the database history
 * and this instance's list of watched ads. It parses the reply with DAParser, gives every returned
 * ad a fresh watch id in advWatchIdsMap and reports receipt. The report builders look that id up,
 * so an ad should pass through loadAdvByType before it is reported, or "error" is sent instead.
 * sendWatchedReport feeds state back into the next request by stamping the ad time in DAContext,
 * storing stats and appending to shownAdvs.
 */
package ru.valvonex.child.ui.player.da;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.child.Settings;
import ru.valvonex.child.data.Adv;
import ru.valvonex.child.data.db.Database;
import ru.valvonex.child.ui.player.AdvBlock;
import ru.valvonex.child.utils.GaHelper;
import ru.valvonex.child.utils.Http;

public class DAAdvHelper {
    private static final String TAG = "DaAdvLogger";

    private DAContext mContext;
    private DAParser mParser;

    /** Мапа watchid рекламы */
    private SparseArray<String> advWatchIdsMap = new SparseArray<>(5);
    /** Уже показанные рекламы */
    private List<Adv> shownAdvs = new ArrayList<>(10);

    public DAAdvHelper(DAContext context, DAParser parser) {
        mContext = context;
        mParser = parser;
    }

    /**
     * Keys are ad ids, so two ads with the same Id share whichever watch id was stored last; an ad
     * never loaded here yields "error".
     */
    public String getWatchId(Adv adv) {
        return this.advWatchIdsMap.get(adv.Id, "error");
    }

    /**
     * Загружает рекламу указанного типа
     */
    public AdvBlock loadAdvByType(Adv.AdvType advType) {
        String pageText = null;
        try {
            JSONObject request = buildAdvGetRequest(advType);
            // If building the request or the call throws, the error is only logged and pageText
            // stays null, so the method returns null.
            pageText = Http.loadText("http://api.adserver.example/api/json/", "YOUR_DA_LOGIN", "YOUR_DA_PASSWORD",
                    2, request.toString());
        } catch (Exception e) {
            Log.e(TAG, "buildAdvGetRequest() err: " + e.toString());
        }
        List<Adv> advList;
        AdvBlock block = null;
        // A null or empty reply gives null rather than an empty block, so callers must check for
        // null.
        if (!TextUtils.isEmpty(pageText)) {
            advList = mParser.parseAdvList(pageText);
            int size = advList.size();

            for (int i = 0; i < size; i++) {
                Adv adv = advList.get(i);
                // put replaces any earlier watch id for the same ad id, so loading an ad again
                // starts a new watch id for its later reports.
                advWatchIdsMap.put(adv.Id, generateAdvWatchId());
                // Each receipt report is a separate Http.loadText call made one after another
                // inside this loop, so N ads mean N more requests before the block is returned.
                sendGotReport(adv);
            }

            block = new AdvBlock();
            block.setType(advType);
            block.addAll(advList);
        }
        return block;
    }

    /** Репорт приема рекламы */
    public void sendGotReport(Adv adv) {
        // Any failure while building or sending the receipt report is ignored.
        try {
            JSONObject request = buildAdvReportRequest(adv, Methods.DA_ADV_GOT);
            Http.loadText("http://api.adserver.example/api/json/", "YOUR_DA_LOGIN", "YOUR_DA_PASSWORD",
                    2, request.toString());
        } catch (Throwable e) {}
    }

    /** Репорт просмотра рекламы */
    public void sendWatchedReport(Adv adv) {
        try {
            // The watched flag makes this a one-shot per Adv object, so repeated calls from
            // DAHelper.handleAdvProgress send only once. It is set before the request, so a failed
            // send is not retried.
            if (!adv.watched) {
                adv.watched = true;
                JSONObject request = buildAdvReportRequest(adv, Methods.DA_ADV_WATCHED);
                Http.loadText("http://api.adserver.example/api/json/", "YOUR_DA_LOGIN", "YOUR_DA_PASSWORD",
                        2, request.toString());
                // Updating the context time and shownAdvs here is what makes the next
                // buildAdvGetRequest send last_adv, adv_last_by_type and the shown id lists.
                mContext.writeLastAdv(adv.type);
                saveAdvStat(adv);
                // shownAdvs is only appended to here, so it holds every ad watched during this
                // helper's life.
                shownAdvs.add(adv);

                if (adv.type == Adv.AdvType.midroll) GaHelper.trackEvent("Video", "Midroll");
                else if (adv.type == Adv.AdvType.postroll) GaHelper.trackEvent("Video", "Postroll");
            }
        } catch (Throwable e) {}
    }

    /** Репорт клика по рекламе */
    public void sendClickReport(Adv adv) {
        try {
            JSONObject request = buildAdvReportRequest(adv, Methods.DA_ADV_CLICKED);
            // Sent with loadTextAsync and a null callback, so nothing is done with the server's
            // answer.
            Http.loadTextAsync("http://api.adserver.example/api/json/", "YOUR_DA_LOGIN", "YOUR_DA_PASSWORD", 2,
                request.toString(), null);
        } catch (Throwable e) {}
    }

    /** Репорт на закрытие пользователем */
    public void sendCloseReport(Adv adv) {
        try {
            // pixelClose is cleared after sending, so the close pixel fires at most once per Adv
            // object.
            if (adv.pixelClose != null) {
                Http.sendAsync(adv.pixelClose);
                adv.pixelClose = null;
            }
        } catch (Throwable e) {}
    }

    /**
     * Генерирует watchid для рекламы
     */
    private String generateAdvWatchId() {
        // Example: uid "123", time 5000 ms and random 42 give "123_500042". The random part is 0
        // to 999 with no padding.
        return mContext.uid + "_" + System.currentTimeMillis() + String.valueOf((int) (Math.random() * 1000));
    }

    /**
     * Построение запроса для получения всех рекламных объектов.
     *
     * @param advType - тип объявления.
     * @return - подготовленный JSON Request
     * @throws JSONException
     */
    private JSONObject buildAdvGetRequest(Adv.AdvType advType) throws JSONException {
        JSONObject request = new JSONObject();
        JSONArray params = new JSONArray();

        // The params array is laid out as [contentId, parameter dict, optional ad type name].
        params.put(mContext.contentId);

        JSONObject paramsDict = new JSONObject();
        paramsDict.put("contentid", mContext.contentId);
        paramsDict.put("site", mContext.siteId);
        paramsDict.put("watchid", mContext.watchId);

        if (mContext.lastAdvTime > 0) {
            // Seconds since the last watched ad: a lastAdvTime 90 000 ms before now gives 90. The
            // key is left out while no ad was ever recorded (0).
            long lastTime = (System.currentTimeMillis() - mContext.lastAdvTime) / 1000;
            paramsDict.put("last_adv", lastTime);
        }

        paramsDict.put("uid", mContext.uid);
        paramsDict.put("adv_last_by_type", mContext.getAdvLastByType());

        // If any of the four history conversions throws, all four keys are overwritten with empty
        // hour/day/week/month dicts, including ones already set.
        try {
            paramsDict.put("previous_sites", Database.getInstance().getPrevSites().toJsonObject());
            paramsDict.put("previous_campaigns", Database.getInstance().getPrevCampaigns().toJsonObject());
            paramsDict.put("previous_orders", Database.getInstance().getPrevOrders().toJsonObject());
            paramsDict.put("previous_videos", Database.getInstance().getPrevVideos().toJsonObject());
        } catch (JSONException e) {
            paramsDict.put("previous_sites", buildEmptyDict());
            paramsDict.put("previous_campaigns", buildEmptyDict());
            paramsDict.put("previous_orders", buildEmptyDict());
            paramsDict.put("previous_videos", buildEmptyDict());
        }

        JSONArray campaingArray = new JSONArray();
        JSONArray orderArray = new JSONArray();
        JSONArray videoArray = new JSONArray();
        int size = shownAdvs.size();
        // Three parallel arrays in the same order, one entry per watched ad; an ad watched twice
        // is listed twice.
        for (int i = 0; i < size; i++) {
            Adv adv = shownAdvs.get(i);
            campaingArray.put(adv.campaignId);
            orderArray.put(adv.orderId);
            videoArray.put(adv.Id);
        }
        paramsDict.put("shown_campaign_ids", campaingArray);
        paramsDict.put("shown_order_ids", orderArray);
        paramsDict.put("shown_video_ids", videoArray);

        params.put(paramsDict);

        // With a null type the array has only two elements.
        if (advType != null) {
            params.put(advType.name());
        }

        request.put("params", params);
        request.put("method", Methods.DA_ADV_GET);

        return request;
    }

    /**
     * Построение объекта для отправки отчетности.
     *
     * @param adv - объявление, по которому будет репорт.
     * @param method - метод репорта
     * @return - подготовленный JSON Request
     * @throws JSONException
     */
    private JSONObject buildAdvReportRequest(Adv adv, String method) throws JSONException {
        JSONObject request = new JSONObject();

        JSONArray params = new JSONArray();
        params.put(mContext.contentId);
        params.put(adv.Id);

        JSONObject dict = new JSONObject();
        dict.put("contentid", mContext.contentId);
        dict.put("advid", adv.Id);
        dict.put("site", mContext.siteId);
        dict.put("watchid", mContext.watchId);
        // Falls back to "error" when the ad has no watch id from loadAdvByType.
        dict.put("advwatchid", getWatchId(adv));
        dict.put("uid", mContext.uid);

        params.put(dict);
        request.put("params", params);
        request.put("method", method);

        return request;
    }

    private void saveAdvStat(Adv adv) {
        String advWatchId = getWatchId(adv);
        // Stored under Settings.siteId, not mContext.siteId, which DAHelper.setSiteId can change.
        Database.getInstance().addAvd(adv, advWatchId, Settings.siteId);
    }

    private static JSONObject buildEmptyDict() {
        // One empty object is shared by all four period keys; a JSONException from put is ignored,
        // which may leave the dict partly filled.
        JSONObject dict =  new JSONObject();
        try {
            JSONObject obj = new JSONObject();
            dict.put("hour", obj);
            dict.put("day", obj);
            dict.put("week", obj);
            dict.put("month", obj);
        } catch (JSONException e) {}
        return dict;
    }

    /**
     * Values sent in the request's "method" field.
     */
    private static class Methods {
        protected static final String DA_ADV_GET = "da.adv.get";
        protected static final String DA_ADV_GOT = "da.adv.got";
        protected static final String DA_ADV_WATCHED = "da.adv.watched";
        protected static final String DA_ADV_CLICKED = "da.adv.clicked";
    }
}
