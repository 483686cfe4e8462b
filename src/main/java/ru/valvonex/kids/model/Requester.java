/*
 * Wraps the video service's mobile API for the kids app. Each public static method builds a
 * RequestBuilder tied to the shared instance, adds its query parameters, and fetches through
 * BaseRequester. Many methods first look in the Database-backed cache and go to the network only
 * when the cache is empty, then store what they parsed. Content lists and single items get their
 * isFavorite flags from the locally stored favorites before they are returned. The class also
 * serves as BaseRequester's session-fail checker and as the source of the subsite and app_version
 * parameters.
 */
package ru.valvonex.kids.model;

import android.os.Parcel;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.BaseRequester;
import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.RequestBuilder;
import ru.valvonex.framework.model.value.AutocompleteItem;
import ru.valvonex.framework.model.value.Selection;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.database.Database;
import ru.valvonex.kids.utils.BuildConfiguration;
import ru.valvonex.kids.utils.Constants;
import ru.valvonex.kids.utils.ErrorHelper;

public class Requester implements BaseRequester.ISessionFailChecker, RequestBuilder.IRequestable {

    public static final String BASE_URL = "http://www.video.example/mobileapi/";
    public static final String BASE_URL_S = "https://www.video.example/mobileapi/";

    public static final String URL_PROMO = BASE_URL_S + "promo/v4/";
    public static final String URL_CATALOGUE_ALL = BASE_URL_S + "catalogue/popular/v3/";
    public static final String URL_CATALOGUE_POPULAR = BASE_URL_S + "catalogue/v3/";
    public static final String URL_COLLECTIONS = BASE_URL_S + "collections/";
    public static final String URL_COLLECTION_CATALOG = BASE_URL_S + "collection/catalog/";

    public static final String URL_VIDEO_INFO = BASE_URL_S + "videoinfo/";
    public static final String URL_COMPILATION_INFO = BASE_URL_S + "compilationinfo/";
    public static final String URL_VIDEO_FROM_COMPILATION = BASE_URL_S + "videofromcompilation/v3/";

    public static final String URL_FAVORITES = BASE_URL_S + "user/favourites/";

    public static final String URL_FAVORITES_VIDEO_FROM_COMPILATION = URL_FAVORITES + "videofromcompilation/";

    private static final String OK = "ok";

    /**
     * MIN is 60000, so HOUR is 3,600,000 and 15 * MIN is 900,000; these are the cache periods
     * handed to BaseRequester.
     */
    public static final long MIN = 60000;
    public static final long HOUR = 60 * MIN;
    public static final String URL_AUTOCOMPLETE = BASE_URL_S + "autocomplete/v3/";
    public static final String URL_VIDEO_SEARCH = BASE_URL_S + "search/v3/";
    /**
     * Server error codes that addToFavorites and removeFromFavorites count as success: 308 when
     * the item is already a favorite, 309 when it has already been removed.
     */
    private static final int ALREADY_IN_QUERY_ERROR_CODE = 308;
    private static final int ALREADY_REMOVED_FROM_QUERY_ERROR_CODE = 309;

    public static final String URL_VIDEO_ADD_TO_QUERY = BASE_URL_S + "video/favourite/v2/add";
    public static final String URL_COMPILATION_ADD_TO_QUERY = BASE_URL_S + "compilation/favourite/v2/add";
    public static final String URL_VIDEO_REMOVE_FROM_QUERY = BASE_URL_S + "video/favourite/v2/delete";
    public static final String URL_COMPILATION_REMOVE_FROM_QUERY = BASE_URL_S + "compilation/favourite/v2/delete";

    public static final String URL_CHECK_GEO = BASE_URL_S + "geocheck/";
    public static final String URL_VCAS_BIND = BASE_URL_S + "device/vcas/bind";

    public static final String PARAM_FROM = "from";
    public static final String PARAM_TO = "to";
    public static final String PARAM_SORT = "sort";
    public static final String PARAM_ID = "id";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_QUERY = "query";
    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_GENRE = "genre";
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_YEAR_FROM = "year_from";
    public static final String PARAM_YEAR_TO = "year_to";
    public static final String PARAM_SHOW_UNAVAILABLE = "showunavailable";
    public static final String PARAM_SEASON = "season";
    public static final String CODE_KEY = "code";
    public static final String ERROR_KEY = "error";
    public static final String ERROR_CODE = "error_code";
    private static final String RESULT = "result";

    public static final String AGE_16 = "16";

    public static final String PARAM_PAID_TYPE = "paid_type";
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PARAM_DEVICE_TYPE = "device_type";
    public static final String PARAM_GMT_OFFSET = "gmt_offset";
    public static final String PARAM_AGE = "age";
    public static final String PARAM_SITE_SECTION = "site_section";

    /**
     * Shared IRequestable passed to every RequestBuilder built here, which ties each request to
     * check and addCommon below.
     */
    public static final Requester instance = new Requester();

    static {
        // Runs when the class loads and registers a Requester as BaseRequester's session checker,
        // so responses checked there go through ErrorHelper.checkSessionFailed.
        BaseRequester.setSessionChecker(new Requester());
    }


    /**
     * When the build does not require a country check, this returns true without any request.
     * Otherwise it returns the response's "result" boolean, or false if that key is missing.
     */
    public static final boolean isValidIp() throws IOException, JSONException {
        if (!BuildConfiguration.needCountryCheck) return true;
        RequestBuilder params = new RequestBuilder(false, instance);
        JSONObject js = BaseRequester.requestObject(URL_CHECK_GEO, params);
        return js.optBoolean(RESULT, false);
    }

    public Requester() {
        super();
    }

    /**
     * Fetches promos without a session parameter.
     */
    public static Promo[] getPromo(int from, int to) throws IOException, JSONException {
        return getPromo(from, to, null);
    }

    /**
     * Results are cached for 15 minutes. Only a null cache result triggers the network, so an
     * empty cached array is returned unchanged. The session parameter changes the request, so
     * requests with and without a session are cached apart.
     */
    public static Promo[] getPromo(int from, int to, String session) throws IOException, JSONException {
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_FROM, from);
        params.putParametr(PARAM_TO, to);
        params.putParametr(PARAM_PAID_TYPE, "AVOD");
        params.putParametr(PARAM_SITE_SECTION, 1);
        if (session != null) {
            params.putParametr("session", session);
        }
        Promo[] ret = BaseRequester.getDataArrayFromCache(URL_PROMO, params, 15 * MIN, Database.getInstance(), Promo.class);
        if (ret == null) {
            JSONArray js = BaseRequester.requestArray(URL_PROMO, params);
            int size = js.length();
            ret = new Promo[size];
            for (int i = 0; i < size; i++) {
                ret[i] = new Promo(js.getJSONObject(i));
            }
            BaseRequester.saveDataArrayToCache(URL_PROMO, params, ret, Database.getInstance());
        }
        return ret;
    }

    /**
     * Unfiltered catalogue: zero category, genre, years and country all mean that filter is left
     * out.
     */
    public static ShortContentInfo[] getCatalog(int from, int to, String sort, String session) throws JSONException, IOException {
        return getCatalog(from, to, sort, 0, 0, 0, 0, 0, session);
    }

    /**
     * A zero for any numeric filter omits it. Genre takes precedence over category: genre=5 with
     * category=2 sends only genre=5. The sort parameter is sent only for "pop". "all" results are
     * never cached, while every other sort is cached for an hour and also drops items marked
     * unavailable on the current subsite.
     */
    public static ShortContentInfo[] getCatalog(int from, int to, String sort, int category, int genre,
                                                int yearFrom, int yearTo, int country, String session) throws JSONException, IOException {
        String url = getCatalogueUrl(sort);
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_FROM, from);
        params.putParametr(PARAM_TO, to);
        params.putParametr(PARAM_PAID_TYPE, "AVOD");
        if (country != 0) {
            params.putParametr(PARAM_COUNTRY, country);
        }
        if (!TextUtils.isEmpty(sort) && sort.equals("pop")) {
            params.putParametr(PARAM_SORT, sort);
        }
        if (genre != 0) {
            params.putParametr(PARAM_GENRE, genre);
        } else if (category != 0) {
            params.putParametr(PARAM_CATEGORY, category);
        }
        if (yearFrom != 0) params.putParametr(PARAM_YEAR_FROM, yearFrom);
        if (yearTo != 0) params.putParametr(PARAM_YEAR_TO, yearTo);
        if (!TextUtils.isEmpty(session)) {
            params.putParametr("session", session);
        }

        boolean needCache = !sort.equals("all");
        long cacheTime = needCache ? HOUR : 0;

        return requestShortContentInfosArray(url, params, needCache, cacheTime);
    }

    /**
     * Maps "all" to the popular/v3 path and "pop" to the catalogue/v3 path. Any other value gives
     * an empty URL, and a null sort throws.
     */
    private static String getCatalogueUrl(String sort) {
        if (sort.equals("all")) {
            return URL_CATALOGUE_ALL;
        } else if (sort.equals("pop")) {
            return URL_CATALOGUE_POPULAR;
        }
        return "";
    }

    /**
     * Hour-long cache; unlike getPromo, both a null and an empty cached array fall through to a
     * fresh GET, and the parsed array is saved back.
     */
    public static Selection[] getSelections(int from, int to) throws JSONException, IOException {
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_FROM, from);
        params.putParametr(PARAM_TO, to);
        params.putParametr(PARAM_PAID_TYPE, "AVOD");
        Selection[] selections = BaseRequester.getDataArrayFromCache(URL_COLLECTIONS, params, HOUR, Database.getInstance(), Selection.class);
        if (BaseUtils.isEmpty(selections)) {
            String response = BaseRequester.requestGetString(URL_COLLECTIONS, params);
            L.d("response: ", response);
            JSONArray js = new JSONArray(response);
            int size = js.length();
            selections = new Selection[size];
            for (int i = 0; i < size; i++) {
                selections[i] = new Selection(js.getJSONObject(i));
            }
            BaseRequester.saveDataArrayToCache(URL_COLLECTIONS, params, selections, Database.getInstance());
        }
        return selections;
    }


    /**
     * No paid_type filter is sent.
     */
    public static ShortContentInfo[] getSelection(int id) throws IOException, JSONException {
        return getSelection(id, null);
    }

    /**
     * Never cached. paid_type is added only when it is non-empty, and favorite flags are set
     * inside requestShortContentInfosArray.
     */
    public static ShortContentInfo[] getSelection(int id, String paid_type) throws IOException, JSONException {

        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_ID, id);
        if (!TextUtils.isEmpty(paid_type)) {
            params.putParametr(PARAM_PAID_TYPE, paid_type);
        }
        return requestShortContentInfosArray(URL_COLLECTION_CATALOG, params, false, 0);
    }

    /**
     * Uncached counterpart of getContentInfo(false, id). The parsed item gets its isFavorite flag
     * from the local database before it is returned.
     */
    public static ShortContentInfo getCompilationInfo(int id) throws IOException, JSONException {
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_ID, id);
        String response = BaseRequester.requestGetString(URL_COMPILATION_INFO, params);
        L.d("response: ", response);
        JSONObject js = new JSONObject(response);
        ShortContentInfo ret = new ShortContentInfo(js);
        fillFavorite(ret);
        return ret;
    }

    /**
     * Same request without a paid_type filter.
     */
    public static Video[] getVideoFromCompilation(int id, int season, int from, int to) throws IOException, JSONException {
        return getVideoFromCompilation(id, season, from, to, null);
    }


    /**
     * Episodes for one season of a compilation, paged by from/to and cached for an hour. A null or
     * empty cached array triggers a logged network request whose parsed result is saved back.
     */
    public static Video[] getVideoFromCompilation(int id, int season, int from, int to, String paidType) throws IOException, JSONException {
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_ID, id);
        params.putParametr(PARAM_SEASON, season);
        params.putParametr(PARAM_FROM, from);
        params.putParametr(PARAM_TO, to);
        if (!TextUtils.isEmpty(paidType))
            params.putParametr(PARAM_PAID_TYPE, paidType);
        Video[] ret = BaseRequester.getDataArrayFromCache(URL_VIDEO_FROM_COMPILATION, params, HOUR, Database.getInstance(), Video.class);
        if (ret == null || ret.length <= 0) {
            L.ee("REQUEST:" + URL_VIDEO_FROM_COMPILATION + params.toString());
            JSONArray js = BaseRequester.requestArray(URL_VIDEO_FROM_COMPILATION, params);
            int size = js.length();
            ret = new Video[size];
            for (int i = 0; i < size; i++) {
                ret[i] = new Video(js.getJSONObject(i));
            }
            BaseRequester.saveDataArrayToCache(URL_VIDEO_FROM_COMPILATION, params, ret, Database.getInstance());
        }
        return ret;
    }

    /**
     * Never cached, and the returned Video objects get no favorite flags, unlike the
     * ShortContentInfo lookups.
     */
    public static Video[] getFavoritesVideoFromCompilation(int id, int season, int from, int to, String paid_type, String session) throws IOException, JSONException {
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_ID, id);
        params.putParametr(PARAM_SEASON, season);
        params.putParametr(PARAM_FROM, from);
        params.putParametr(PARAM_TO, to);
        if (!TextUtils.isEmpty(paid_type))
            params.putParametr(PARAM_PAID_TYPE, paid_type);
        if (!TextUtils.isEmpty(session)) {
            params.putParametr("session", session);
        }
        L.ee("REQUEST:" + URL_FAVORITES_VIDEO_FROM_COMPILATION + params.toString());
        JSONArray jsArray = BaseRequester.requestArray(URL_FAVORITES_VIDEO_FROM_COMPILATION, params);
        int size = jsArray.length();
        Video[] ret = new Video[size];
        for (int i = 0; i < size; i++) {
            ret[i] = new Video(jsArray.getJSONObject(i));
        }
        return ret;
    }

    /**
     * Never throws: any exception during the request or parsing is logged and turns into an empty
     * array. A successful response is parsed through GrandValue.createFromJson and saved to the
     * cache with a one-minute period.
     */
    public static AutocompleteItem[] getAutocomplete(String query) {
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_QUERY, query);
        AutocompleteItem[] result = BaseRequester.getDataArrayFromCache(URL_AUTOCOMPLETE, params, MIN, Database.getInstance(), AutocompleteItem.class);
        try {
            JSONArray js = BaseRequester.requestArray(URL_AUTOCOMPLETE, params);
            int size = js.length();
            result = new AutocompleteItem[size];
            for (int i = 0; i < result.length; i++) {
                result[i] = GrandValue.createFromJson(js.getJSONObject(i), AutocompleteItem.class);
            }
            BaseRequester.saveDataArrayToCache(URL_AUTOCOMPLETE, params, result, Database.getInstance());
        } catch (Exception e) {
            L.e(e);
            result = new AutocompleteItem[0];
        }
        return result;
    }

    /**
     * The age parameter is fixed to "16" (the same value as AGE_16). Results are cached for an
     * hour, so unavailable items are filtered out.
     */
    public static ShortContentInfo[] getVideoSearch(String query, int from, int to) throws JSONException, IOException {
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_QUERY, query);
        params.putParametr(PARAM_FROM, from);
        params.putParametr(PARAM_TO, to);
        params.putParametr(PARAM_AGE, "16");
        return requestShortContentInfosArray(URL_VIDEO_SEARCH, params, true, HOUR);
    }


    /**
     * Always fetches from the network, with no caching and no filtering of unavailable items.
     */
    public static ShortContentInfo[] requestShortContentInfosArray(String url, RequestBuilder params) throws JSONException, IOException {
        return requestShortContentInfosArray(url, params, false, 0);
    }

    /**
     * When dbCache is false the cache is neither read nor written and cachePeriod has no effect. A
     * null response array yields an empty result. Both the cached and the fresh path end in
     * fillFavorites, so flags always reflect the current local favorites rather than the cached
     * values.
     */
    public static ShortContentInfo[] requestShortContentInfosArray(String url, RequestBuilder params, boolean dbCache, long cachePeriod) throws JSONException, IOException {
        ShortContentInfo[] result = null;
        if (dbCache) {
            result = BaseRequester.getDataArrayFromCache(url, params, cachePeriod, Database.getInstance(), ShortContentInfo.class);
        }
        if (result == null || result.length == 0) {
            JSONArray js = BaseRequester.requestArray(url, params);
            int size = js == null ? 0 : js.length();
            List<ShortContentInfo> temp = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // JSON null entries are skipped, so the result can be shorter than the response
                // array.
                if (!js.isNull(i)) {
                    ShortContentInfo sci = new ShortContentInfo(js.getJSONObject(i));
                    // Items unavailable on the current subsite are dropped only when caching. For
                    // example, with dbCache=false every non-null entry is kept.
                    if (!sci.unavailable_on_current_subsite || !dbCache) {
                        temp.add(sci);
                    }
                }
            }
            result = new ShortContentInfo[temp.size()];
            result = temp.toArray(result);
            if (dbCache) {
                BaseRequester.saveDataArrayToCache(url, params, result, Database.getInstance());
            }
            fillFavorites(result);
        } else {
            fillFavorites(result);
        }
        return result;
    }

    /**
     * Video and compilation details, cached for five minutes as a Parcel. Favorite state is
     * applied after either the cache read or the fetch, so it is never taken from the stored copy.
     */
    public static ShortContentInfo getContentInfo(boolean isVideo, int id) throws JSONException, IOException {
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_ID, id);

        final String url = isVideo ? URL_VIDEO_INFO : URL_COMPILATION_INFO;

        Parcel value = BaseRequester.getDataFromCache(url, params, 5 * MIN, Database.getInstance());
        ShortContentInfo result;

        if (value != null) {
            result = new ShortContentInfo(value);
            fillFavorite(result);
        } else {
            result = new ShortContentInfo(
                    BaseRequester.requestObject(url, params));
            BaseRequester.saveDataToCache(url, params, result, Database.getInstance());
            fillFavorite(result);
        }

        return result;
    }

    /**
     * Because dbCache is false, HOUR is passed but unused, and the list is always fetched.
     * showunavailable=0 is sent so the server does the filtering here.
     */
    public static ShortContentInfo[] getFavorites(String session, int from, int to) throws JSONException, IOException {
        RequestBuilder params = new RequestBuilder(true, instance);
        if (!TextUtils.isEmpty(session)) {
            params.putParametr("session", session);
        }
        params.putParametr(PARAM_FROM, from);
        params.putParametr(PARAM_TO, to);

        params.putParametr(PARAM_SHOW_UNAVAILABLE, 0);
        return requestShortContentInfosArray(URL_FAVORITES, params, false, HOUR);
    }

    /**
     * The server's session-failure check runs before the result is read. Returns true when "ok" is
     * 1, or when error_code is 308 (already a favorite), so repeating an add still counts as
     * success.
     */
    public static boolean addToFavorites(ShortContentInfo info, boolean isVideo, String sessionId) throws InterruptedException, IOException, JSONException {
        String url = isVideo ? URL_VIDEO_ADD_TO_QUERY : URL_COMPILATION_ADD_TO_QUERY;
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_ID, info.id);
        params.putParametr("session", sessionId);
        String result = BaseRequester.requestPost(url, params);
        JSONObject json = new JSONObject(result);
        ErrorHelper.checkSessionFailed(json);
        return (json.has(OK) && json.getInt(OK) == 1)
                || (json.has(ERROR_CODE) && json.getInt(ERROR_CODE) == ALREADY_IN_QUERY_ERROR_CODE);
    }

    /**
     * Mirrors addToFavorites, with error_code 309 (already removed) counting as success.
     */
    public static boolean removeFromFavorites(ShortContentInfo info, boolean isVideo, String sessionId) throws InterruptedException, IOException, JSONException {
        String url = isVideo ? URL_VIDEO_REMOVE_FROM_QUERY : URL_COMPILATION_REMOVE_FROM_QUERY;
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_ID, info.id);
        params.putParametr("session", sessionId);
        String result = BaseRequester.requestPost(url, params);
        JSONObject json = new JSONObject(result);
        ErrorHelper.checkSessionFailed(json);
        return (json.has(OK) && json.getInt(OK) == 1)
                || (json.has(ERROR_CODE) && json.getInt(ERROR_CODE) == ALREADY_REMOVED_FROM_QUERY_ERROR_CODE);
    }

    /**
     * Wraps the single item in a one-element array to reuse fillFavorites.
     */
    public static void fillFavorite(ShortContentInfo sci) {
        ShortContentInfo[] array = new ShortContentInfo[1];
        array[0] = sci;
        fillFavorites(array);
    }

    /**
     * Each item's flag is first reset to false and then set to true when any locally stored
     * favorite, excluding episodes, has the same id. Work grows with items times favorites.
     */
    public static void fillFavorites(ShortContentInfo[] array) {
        ShortContentInfo[] favs = Database.getInstance().getFavoritesWithoutEpisodes();
        for (ShortContentInfo sci : array) {
            sci.isFavorite = false;
            for (ShortContentInfo fav : favs) {
                if (fav.id == sci.id) {
                    sci.isFavorite = true;
                    break;
                }
            }
        }
    }

    /**
     * The session goes into the URL's query string while the device fields go in the POST
     * parameters. device_type is always 1. Returns true only when "result" equals "ok".
     */
    public static boolean vcasBind(String token, int gmt_offset, String session) throws JSONException, IOException {
        RequestBuilder params = new RequestBuilder(true, instance);
        params.putParametr(PARAM_DEVICE_ID, token);
        params.putParametr(PARAM_DEVICE_TYPE, 1);
        params.putParametr(PARAM_GMT_OFFSET, gmt_offset);
        String str = BaseRequester.requestPost(URL_VCAS_BIND + "?session=" + session, params);
        JSONObject json = new JSONObject(str);
        ErrorHelper.checkSessionFailed(json);
        return (json.has(RESULT) && OK.equals(json.getString(RESULT)));
    }

    /**
     * Appends the builder's built form directly to url, so url must already end where the
     * parameters should start.
     */
    public static String createUrlStr(String url, RequestBuilder builder) {
        return url + builder.build();
    }

    /**
     * Only runs the session-failure check on the given JSON.
     */
    public static void checkCountryAvalible(JSONObject json) throws JSONException {
        ErrorHelper.checkSessionFailed(json);
    }

    /**
     * Chooses the tablet or phone version constant by device type. This is the value sent as
     * app_version.
     */
    public static int getVersion() {
        return BaseUtils.isTablet() ? Constants.APPLICATION_VERSION_TABLET : Constants.APPLICATION_VERSION_PHONE;
    }

    /**
     * Callback for BaseRequester's session checking, delegating to ErrorHelper.
     */
    @Override
    public void check(JSONObject json) {
        ErrorHelper.checkSessionFailed(json);
    }

    /**
     * Called on builders that carry this IRequestable to add the platform subsite and app version
     * to the request.
     */
    @Override
    public void addCommon(RequestBuilder params) {
        params.putParametr("subsite", BaseConstants.APP_INFO.getPlatform());
        params.putParametr("app_version", getVersion());
    }
}
