/*
 * Fetches recommendations and records user events for a recommendation service. Fetching builds a
 * GET query with RequestBuilder, consults the subclass cache hooks for up to one hour, and parses
 * the result through the subclass's create. Sending events has two stages: the instance sendXxx
 * methods pack a Bundle and post model message 1142, and the static gravityAddEvent reads a Bundle
 * with the same keys and POSTs it as JSON. A gr_reco cookie taken from Set-Cookie is kept in
 * preferences and sent back on both requests. The pref_rec_id preference holds the last main-page
 * recommendation id as a fallback.
 */
package ru.valvonex.framework.model;

import android.os.Bundle;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.RecomendationInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

public abstract class RecommendationHelper<T extends RecomendationInfo> {

    private static final String URL_ADD_EVENT = "http://www.video-portal.example/mobileapi/gravity/event";
    private static final String BASE_URL = "http://www.video-portal.example/mobileapi/gravity/";

    private static final String URL_GET_RECOMENDATIONS = BASE_URL + "get/recommendation/";

    public static final String SCENARIO_ITEM_PAGE_PLAYER = "ITEM_PAGE_PLAYER";
    public static final String SCENARIO_ITEM_PAGE = "ITEM_PAGE";
    public static final String SCENARIO_MAIN_PAGE = "MAIN_PAGE";
    public static final String SCENARIO_CATEGORY_PAGE = "CATEGORY_PAGE";

    public static final String EVENT_ADD_TO_FAVORITES = "ADD_TO_FAVORITES";
    public static final String EVENT_REMOVE_FROM_FAVORITES = "REMOVE_FROM_FAVORITES";
    public static final String EVENT_RATING = "RATING";
    public static final String EVENT_REC_CLICK = "REC_CLICK";
    public static final String EVENT_FREE_VIEW = "FREE_VIEW";
    public static final String EVENT_PAID_VIEW = "PAID_VIEW";
    public static final String EVENT_SUBSCRIPTION_VIEW = "SUBSCRIPTION_VIEW";

    public static final String EVENT_VIEW = "VIEW";
    public static final String EVENT_COMMENT = "COMMENT";
    public static final String EVENT_SHARE = "SHARE";

    public static final String PARAM_GENRE = "Filter.Genres";
    public static final String PARAM_CATEGORY = "Filter.Categories";

    public static final String PARAM_ITEM_ID = "itemId";
    private static final String PARAM_COOKIE_ID = "cookieId";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_VALUE = "value";
    private static final String PARAM_TIME = "time";
    private static final String PARAM_EVENT_TYPE = "eventType";
    private static final String PARAM_REC_ID = "recommendationId";
    private static final String PARAM_USER_ID = "userId";
    private static final String PARAM_SCENARIO_ID = "scenarioId";
    private static final String PARAM_CURRENT_B2B_ITEM_ID = "CurrentB2bItemId";
    private static final String PARAM_POSITION = "position";
    private static final String PARAM_DURATION = "duration";
    private static final String PARAM_NAME_VALUES = "nameValues";

    private static final String PARAM_NUMBER_LIMIT = "numberLimit";
    private static final String PARAM_RESULT_NAME_VALUE = "resultNameValue";

    /**
     * Passed only to saveToCache. getFromCache does not receive it.
     */
    private final ICache cache;

    public RecommendationHelper(ICache cache) {
        this.cache = cache;
    }

    public void sendFavoriteEvent(final int compilationId, final T recomendationInfo, final boolean addedToFavoriteList) {
        sendEvent(addedToFavoriteList ? EVENT_ADD_TO_FAVORITES : EVENT_REMOVE_FROM_FAVORITES, compilationId, recomendationInfo, null);
    }

    public void sendRatingEvent(final int itemId, final T recomendationInfo, final int rating) {
        final Bundle args = new Bundle();
        args.putInt(PARAM_VALUE, rating);
        sendEvent(EVENT_RATING, itemId, recomendationInfo, args);
    }

    public void sendRecClickEvent(final int videoId, final T recomendationInfo, final int position) {
        Bundle args = new Bundle();
        args.putInt(PARAM_POSITION, position);
        sendEvent(EVENT_REC_CLICK, videoId, recomendationInfo, args);
    }

    /**
     * content_paid_type picks the event: "AVOD" gives FREE_VIEW, "SVOD" gives SUBSCRIPTION_VIEW,
     * and anything else gives PAID_VIEW. duration is always added, while value is added only when
     * viewedSum is above 0, so 0 leaves it out.
     */
    public void sendPlayerViewEvent(final BaseContentInfo videoInfo, final T recomendationInfo, final int viewedTime, final int viewedSum) {
        final Bundle args = new Bundle();
        String videoPaidType = videoInfo.content_paid_type;
        args.putInt(PARAM_DURATION, viewedTime);
        if (viewedSum > 0) {
            args.putInt(PARAM_VALUE, viewedSum);
        }

        String eventKey = EVENT_PAID_VIEW;
        if (videoPaidType.equals("AVOD")) {
            eventKey = EVENT_FREE_VIEW;
        } else if (videoPaidType.equals("SVOD")) {
            eventKey = EVENT_SUBSCRIPTION_VIEW;
        }

        sendEvent(eventKey, videoInfo.id, recomendationInfo, args);
    }


    public void sendEvent(final String type, final int videoId, final T recomendationInfo) {
        sendEvent(type, videoId, recomendationInfo, null);
    }

    /**
     * An id from the given info wins over the stored pref_rec_id. If both are absent, the id is
     * null. The name-value bundle may be null, and gravityAddEvent then omits nameValues.
     */
    private void sendEvent(final String type, final int videoId, T recomendationInfo, final Bundle parametrs) {
        String recId = PreferencesManager.getInst().get("pref_rec_id", null);
        if (recomendationInfo!=null){
            recId = recomendationInfo.recommendationId;
        }
        Bundle params = new Bundle();
        params.putInt(PARAM_ITEM_ID, videoId);
        params.putString(PARAM_EVENT_TYPE, type);
        params.putString(PARAM_REC_ID, recId);
        L.ee("" + recId);
        params.putBundle(PARAM_NAME_VALUES, parametrs);
        // Nothing is sent over the network here. The packed Bundle travels as model message 1142
        // with zero arguments.
        Presenter.getInst().sendModelMessage(1142, 0, 0, null, params);
    }

    /**
     * Turns the parsed server response into the concrete recommendation type.
     */
    protected abstract T create(JSONObject jObj) throws JSONException;

    /**
     * A null return is treated as a cache miss and triggers a network request.
     */
    protected abstract T getFromCache(String url, RequestBuilder params, long timeout);

    protected abstract void saveToCache(String url, RequestBuilder params, T info, ICache cache);

    /**
     * Player recommendations always use the ITEM_PAGE_PLAYER scenario and a limit of 12.
     */
    public T gravityGetPlayerRecomendations(int videoId, boolean isVideoId) throws IOException, JSONException {
        return gravityGetRecommendations(SCENARIO_ITEM_PAGE_PLAYER, videoId, isVideoId, 12, null, null);
    }

    public T gravityGetRecommendations(String scenario, int videoId, boolean isVideoId, int count) throws IOException, JSONException {
        return gravityGetRecommendations(scenario, videoId, isVideoId, count, null, null);
    }

    /**
     * The query always carries subsite, app_version, scenarioId, numberLimit, B2bRequest=true and
     * resultNameValue=title. userId is added only when signed in. The item id gets a prefix and is
     * skipped when videoId is 0 or less: for example, 42 with isVideoId false gives
     * "compilation_42". Each genre repeats the Filter.Genres key.
     */
    public T gravityGetRecommendations(String scenario, int videoId, boolean isVideoId, int count, String category, String[] genre) throws IOException, JSONException {
        RequestBuilder params = new RequestBuilder(BaseConstants.APP_INFO);
        User user = UserController.getInstance().getCurrentUser();
        if (user != null) {
            params.putParametr(PARAM_USER_ID, user.id);
        }
        params.putParametr(PARAM_SCENARIO_ID, scenario);
        params.putParametr(PARAM_NUMBER_LIMIT, count);
        if (videoId > 0) {
            params.putParametr(PARAM_CURRENT_B2B_ITEM_ID, (isVideoId ? "content_" : "compilation_") + videoId);
        }
        params.putParametr("B2bRequest", true);
        params.putParametr(PARAM_RESULT_NAME_VALUE, "title");
        if (category != null) {
            params.putParametr(PARAM_CATEGORY, category);
        }

        if (genre != null) {
            for (String s : genre) {
                params.putParametr(PARAM_GENRE, s);
            }
        }

        L.ee(URL_GET_RECOMENDATIONS, params.build());

        // cached for one hour
        T recomendationInfo = getFromCache(URL_GET_RECOMENDATIONS, params, 3600000L);
        // Only a miss fetches, parses, stores and may record the recommendation id. A cache hit
        // leaves pref_rec_id untouched.
        if (recomendationInfo == null) {
            JSONObject jsonResult = new JSONObject(requestGetString(URL_GET_RECOMENDATIONS, params));
            recomendationInfo = create(jsonResult);
            saveToCache(URL_GET_RECOMENDATIONS,params, recomendationInfo, cache);
            saveRecIdIfNeeded(recomendationInfo);
        }
        return recomendationInfo;
    }

    /**
     * Builds a one-element JSON array holding the event object, with time in epoch seconds and a
     * fixed cookieId. Each name-value key becomes an object with name and value: for example, a
     * rating of 4 gives {"value":4,"name":"value"}.
     */
    public static void gravityAddEvent(final Bundle params) throws IOException, JSONException {
        Bundle nameAndValues = params.getBundle(PARAM_NAME_VALUES);
        RequestBuilder params2 = new RequestBuilder(BaseConstants.APP_INFO);
        JSONArray rr = new JSONArray();
        JSONObject p = new JSONObject();
        JSONArray nameValuesJson = null;
        if (nameAndValues != null) {
            Set<String> keyList = nameAndValues.keySet();
            nameValuesJson = new JSONArray();

            for (String key : keyList) {
                JSONObject nameValue = new JSONObject();
                nameValue.put(PARAM_VALUE, nameAndValues.get(key));
                nameValue.put(PARAM_NAME, key);
                nameValuesJson.put(nameValue);
            }
        }
        User user = UserController.getInstance().getCurrentUser();
        if (user != null) {
            p.put(PARAM_USER_ID, user.id);
        }
        p.put(PARAM_ITEM_ID, params.getInt(PARAM_ITEM_ID));
        p.put(PARAM_COOKIE_ID, "gr_reco");
        p.put(PARAM_TIME, (System.currentTimeMillis() / 1000));
        p.put(PARAM_EVENT_TYPE, params.getString(PARAM_EVENT_TYPE));
        if (nameValuesJson != null) {
            p.put(PARAM_NAME_VALUES, nameValuesJson);
        }

        p.put(PARAM_REC_ID, params.getString(PARAM_REC_ID));

        rr.put(p);

        String cookie = PreferencesManager.getInst().get("gr_reco", null);
        // The query string carries only subsite and app_version. The event goes in the JSON body,
        // and the stored cookie may be null.
        String result = BaseRequester.requestPost(URL_ADD_EVENT + params2.build(), rr.toString(), "Application/json", cookie);

        String response = "ok";
        L.ee("SEND EVENT:" + params.getString(PARAM_EVENT_TYPE));
        // The parsed response affects only the log line. A response that is not JSON is ignored.
        try {
            JSONObject jObj = new JSONObject(result);
            if (jObj.has("error") && jObj.isNull("error")) {
                response = "error";
            }
        } catch (Exception e) {
        }
        L.ee("response>>" + response);
    }

    /**
     * Sends the stored cookie, or an empty one, and captures any new cookie before the body is
     * read.
     */
    private static String requestGetString(final String url, final RequestBuilder params) throws IOException {
        URL urlToRequest = new URL(url + params.build());
        URLConnection urlConnection = urlToRequest.openConnection();
        urlConnection.setRequestProperty("Cookie", PreferencesManager.getInst().get("gr_reco", ""));
        urlConnection.connect();
        parseCookies(urlConnection);

        InputStream inputStream = urlConnection.getInputStream();
        return BaseRequester.streamToString(inputStream);
    }

    /**
     * The non-greedy pattern keeps "gr_reco=...;" including the name and the semicolon, so the
     * stored text can be replayed as the Cookie header. Without a following semicolon nothing
     * matches and the stored value stays as it was.
     */
    private static void parseCookies(URLConnection urlConnection) {
        String header = urlConnection.getHeaderField("Set-Cookie");
        if (header != null) {
            Pattern p = Pattern.compile("gr_reco=.*?;");
            Matcher m = p.matcher(header);
            String gr_reco = "";
            if (m.find()) {
                gr_reco = m.group(0);
                PreferencesManager.getInst().put("gr_reco", gr_reco);
            }
        }
    }

    /**
     * Only ids containing "MAIN_PAGE" become the fallback id that sendEvent uses.
     */
    private void saveRecIdIfNeeded(T recommendationInfo) {
        if (recommendationInfo != null && recommendationInfo.recommendationId != null && recommendationInfo.recommendationId.contains(SCENARIO_MAIN_PAGE)) {
            PreferencesManager.getInst().put("pref_rec_id", recommendationInfo.recommendationId);
        }
    }
}
