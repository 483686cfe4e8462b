/*
 * Static client for a JSON web API on Android: it turns RequestBuilder parameters into GET query
 * strings or form-encoded POST bodies, sends them over HttpURLConnection, and turns the text reply
 * into JSONObject/JSONArray and then into value objects through creators or constructors. Array
 * results for collections are also kept in an ICache as marshalled Parcels, keyed by the full
 * request URL, and the cache is read before the network. The one piece of shared state is a static
 * session checker, which sees every object-shaped reply so a failed session can be handled in one
 * place. Most login flows make two calls: a login request that yields a session, then getUser to
 * fetch full details for it.
 */
package ru.valvonex.framework.model;

import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.valvonex.framework.model.value.Balance;
import ru.valvonex.framework.model.value.Selection;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.social.FbAuthHelper;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class BaseRequester {

	public static final String ERROR_KEY = "error";
	public static final String CODE_KEY = "code";

	public static final String PARAM_TO = "to";
	public static final String PARAM_FROM = "from";
	public static final String PARAM_ID = "id";
	public static final String PARAM_SESSION = "session";
	public static final String PARAM_UID = "uid";
	public static final String PARAM_DEVICE = "device";
	public static final String PARAM_RIGHTSESSION = "rightsession";
	public static final String PARAM_VERIMATRIX_ID = "verimatrix";
	public static final String PARAM_PUSH_TOKEN = "push_token";
	public static final String PARAM_TZ = "tz";
	public static final String PARAM_LANG = "lang";

	public static final String PARAM_USER_AGENT = 		"User-Agent";

	public static final String PARAM_REFERER = 		"Referer";

	/**
	 * Each endpoint below is built on one of these two roots; only URL_LOGIN and
	 * URL_USER_INFO_HTTPS use the HTTPS root.
	 */
	public static final String BASE_URL = "http://www.streaming.example/mobileapi/";
	public static final String BASE_URL_HTTPS = "https://www.streaming.example/mobileapi/";

	public static final String URL_APP_VERSION_INFO = BASE_URL + "appversioninfo/";
	public static final String URL_LOGIN = BASE_URL_HTTPS + "login/";
	public static final String URL_SELECTION = BASE_URL + "collections/";
	public static final String URL_SELECTION_CONTENT = BASE_URL + "collection/catalog/";
	public static final String URL_SUPPORT = BASE_URL + "support/";
	public static final String URL_SEND_WATCH_HISTORY = BASE_URL + "watchhistory";
	public static final String URL_USER_INFO = BASE_URL + "user/info/";
	public static final String URL_USER_BALANCE = BASE_URL + "account/info/balance/";
	public static final String URL_LOGIN_TWITTER = BASE_URL + "user/login/twitter/";
	public static final String URL_LOGIN_VKONTAKTE = BASE_URL + "user/login/vkontakte/";
	public static final String URL_LOGIN_FACEBOOK = BASE_URL + "user/login/facebook/";
	public static final String URL_LOGIN_BY_VERIMATRIX = BASE_URL + "user/login/verimatrix/";
	public static final String URL_REGUISTER_BY_VERIMATRIX = BASE_URL + "user/register/verimatrix";

	public static final String URL_MERGE = BASE_URL + "user/merge";
	public static final String URL_MERGE_VERIMATRIX = BASE_URL + "user/merge/verimatrix";

	public static final String URL_USER_INFO_HTTPS = BASE_URL_HTTPS + "user/info/";

	/**
	 * Process-wide and static, so one checker set through setSessionChecker serves every request
	 * on every thread; while it is null, session checks do nothing.
	 */
	private static ISessionFailChecker checker = null;

	/**
	 * Sends device and uid as a GET and requires a JSON object reply; any other body makes the
	 * JSONObject constructor throw JSONException.
	 */
	public static AppVersionInfo getVersionInfo(String device, String uid) throws IOException, JSONException {
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
		rb.putParametr(PARAM_DEVICE, device);
		rb.putParametr(PARAM_UID, uid);
		JSONObject jo = new JSONObject(requestGetString(URL_APP_VERSION_INFO, rb));
		return new AppVersionInfo(jo);
	}

	/**
	 * Same as the two-argument form, but also sends the running app_version so the server can
	 * compare it.
	 */
	public static AppVersionInfo getVersionInfo(int appVersion, String device, String uid) throws IOException, JSONException {
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
		rb.putParametr("app_version", appVersion);

		rb.putParametr(PARAM_DEVICE, device);
		rb.putParametr(PARAM_UID, uid);
		JSONObject jo = new JSONObject(requestGetString(URL_APP_VERSION_INFO, rb));
		return new AppVersionInfo(jo);
	}

	/**
	 * Callback that gets each object reply before the caller sees it, through checkSession.
	 */
	public static interface ISessionFailChecker {
		public void check(JSONObject jo);
	}

	public static void setSessionChecker(ISessionFailChecker obj) {
		BaseRequester.checker = obj;
	}

	/**
	 * Cache first, then network: the key is URL_SELECTION plus the built query, so each from/to
	 * range is cached on its own (from=0,to=20 and from=20,to=40 are two entries). An entry older
	 * than 3600 * 1000 = 3,600,000 cache time units counts as a miss.
	 */
	public static Selection[] getSelections(int from, int to, ICache cache) throws JSONException, IOException {
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
		rb.putParametr(PARAM_FROM, from);
		rb.putParametr(PARAM_TO, to);
		Selection selections[] = BaseRequester.getDataArrayFromCache(URL_SELECTION, rb, 3600 * 1000,  cache, Selection.class);
		// A cached empty array counts as a miss too, so an empty server reply is stored but
		// refetched on every call.
		if (selections == null || selections.length <= 0) {
			selections = BaseRequester.requestArray(URL_SELECTION, rb, Selection.CREATOR);
			saveDataArrayToCache(URL_SELECTION, rb, (Parcelable[])selections, cache);
		}
		return selections;
	}

	/**
	 * Same cache-then-network pattern as getSelections, but the key also holds the collection id,
	 * and entries live three times as long: 3600 * 1000 * 3 = 10,800,000 units.
	 */
	public static ShortContentInfo[] getSelectionContent(int id, int from, int to, ICache cache) throws JSONException, IOException {
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
		rb.putParametr(PARAM_ID, id);
		rb.putParametr(PARAM_FROM, from);
		rb.putParametr(PARAM_TO, to);
		ShortContentInfo selectionContent[] = BaseRequester.getDataArrayFromCache(URL_SELECTION_CONTENT, rb, 3600 * 1000 * 3, cache, ShortContentInfo.class);
		if (selectionContent == null || selectionContent.length <= 0) {
			selectionContent = BaseRequester.requestArray(URL_SELECTION_CONTENT, rb, ShortContentInfo.CREATOR);
			saveDataArrayToCache(URL_SELECTION_CONTENT, rb, (Parcelable[])selectionContent, cache);
		}
		return selectionContent;
	}

	/**
	 * Never returns null, because requestArray(url, rb) always yields an array; a failed or
	 * object-shaped reply gives a zero-length T[].
	 */
	public static <T extends Parcelable> T[] requestArray(String url, RequestBuilder rb, GrandValue.BaseCreator<T> creator) throws IOException, JSONException {
		JSONArray jsonArr = requestArray(url, rb);
		return convertJsonArray(jsonArr, creator);
	}

	/**
	 * The creator supplies both the typed array and each element, so the result has the runtime
	 * type T[]; a null input gives null, and an element that is not a JSON object makes
	 * getJSONObject throw JSONException.
	 */
	public static <T> T[] convertJsonArray(JSONArray jsonArr, GrandValue.BaseCreator<T> creator) throws JSONException {
		if (jsonArr == null)
			return null;
		T[] array = creator.newArray(jsonArr.length());
		for (int i = 0; i < jsonArr.length(); i++) {
			array[i] = creator.createFromJson(jsonArr.getJSONObject(i));
		}
		return array;
	}

	/**
	 * The caller owns the returned Parcel, already rewound to position 0, and must recycle it;
	 * null means the cache had nothing younger than maxLiveTime.
	 */
	public static Parcel getDataFromCache(String url, RequestBuilder rb, long maxLiveTime, ICache cache) {
		String catcherUrl = createUrlStr(url, rb);
		byte data[] = cache.getCacherData(catcherUrl, maxLiveTime);
		if (data == null) return null;
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);
		return parcel;
	}

	/**
	 * Like the overload above, but the cache read has no age limit.
	 */
	public static Parcel getDataFromCache(String url, RequestBuilder rb, ICache cache) {
		String catcherUrl = createUrlStr(url, rb);
		byte data[] = cache.getCacherData(catcherUrl);
		if (data == null) return null;
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);
		return parcel;
	}

	/**
	 * Writes one Parcelable with flags 0 and stores the marshalled bytes under the full request
	 * URL; a null value stores nothing.
	 */
	public static void saveDataToCache(String url, RequestBuilder rb, Parcelable data, ICache cache) {
		if (data == null) return;
		String catcherUrl = createUrlStr(url, rb);
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		byte b[] = parcel.marshall();
		cache.saveCacherData(catcherUrl, b);
		parcel.recycle();
	}

	/**
	 * Same as the two-key save below, but recId is passed on to the cache's three-argument save
	 * together with the URL key.
	 */
	public static void saveDataArrayToCache(String url, String recId, RequestBuilder rb, Parcelable[] data, ICache cache) {
		final String catcherUrl = createUrlStr(url, rb);
		if (data == null) return;
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelableArray(data, 0);
		byte b[] = parcel.marshall();
		cache.saveCacherData(catcherUrl, recId, b);
		parcel.recycle();
	}

	/**
	 * Pair of getDataArrayFromCache: writeParcelableArray stores each element's class name, so the
	 * read side needs a ClassLoader that can load those classes.
	 */
	public static void saveDataArrayToCache(String url, RequestBuilder rb, Parcelable[] data, ICache cache) {
		final String catcherUrl = createUrlStr(url, rb);
		if (data == null) return;
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelableArray(data, 0);
		byte b[] = parcel.marshall();
		cache.saveCacherData(catcherUrl, b);
		parcel.recycle();
	}

	/**
	 * Reads with no age limit, using the loader of cl, then copies the Parcelable[] into a real
	 * cl-typed array.
	 */
	public static <T> T[] getDataArrayFromCache(String url, RequestBuilder rb, ICache cache, Class<T> cl) {
		Parcelable[] parcelArray = getDataArrayFromCache(url, rb, cl.getClassLoader(), cache);
		return parcelArray == null ? null : convertParcelableArray(parcelArray, cl);
	}

	/**
	 * Hands off to the four-argument overload above.
	 */
	public static <T> T[] getDataArrayFromCache(String url, RequestBuilder rb, ClassLoader loader, ICache cache, Class<T> cl) {
		return getDataArrayFromCache(url, rb, cache, cl);
	}

	/**
	 * Parcel reads return Parcelable[], which cannot be cast to Selection[] and the like, so a new
	 * array of the right component type is made by reflection and filled element by element;
	 * Array.set throws IllegalArgumentException if an element is not an instance of clazz.
	 */
	public static <T> T[] convertParcelableArray(Parcelable[] parcelArray, Class<T> clazz) {
		if (parcelArray == null) return null;
		Object res = (Object[]) Array.newInstance(clazz, parcelArray.length);
		for (int i = 0; i < parcelArray.length; i++) {
			Array.set(res, i, parcelArray[i]);
		}
		// Unchecked cast, valid because Array.newInstance made the array with component type
		// clazz.
		return (T[]) res;
	}

	/**
	 * Time-limited version of the typed read; both getSelections and getSelectionContent go
	 * through it.
	 */
	public static <T> T[] getDataArrayFromCache(String url, RequestBuilder rb, long maxCacheTime, ICache cache, Class<T> cl) {
		Parcelable[] parcelArray = getDataArrayFromCache(url, rb, cl.getClassLoader(), maxCacheTime, cache);
		return parcelArray == null ? null : convertParcelableArray(parcelArray, cl);
	}

	/**
	 * Hands off to the typed time-limited overload above.
	 */
	public static <T> T[] getDataArrayFromCache(String url, RequestBuilder rb, ClassLoader loader, long maxCacheTime, ICache cache, Class<T> cl) {
		return getDataArrayFromCache(url, rb, maxCacheTime, cache, cl);
	}

	/**
	 * Reads and recycles its own Parcel, so only the array leaves the method; null means a miss or
	 * an entry older than maxCacheTime.
	 */
	public static Parcelable[] getDataArrayFromCache(String url, RequestBuilder rb, ClassLoader loader, long maxCacheTime, ICache cache) {
		String catcherUrl = createUrlStr(url, rb);
		byte data[] = cache.getCacherData(catcherUrl, maxCacheTime);
		if (data == null) return null;
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);
		Parcelable[] array = parcel.readParcelableArray(loader);
		parcel.recycle();
		return array;
	}

	public static Parcelable[] getDataArrayFromCache(String url, RequestBuilder rb, ClassLoader loader, ICache cache) {
		String catcherUrl = createUrlStr(url, rb);
		byte data[] = cache.getCacherData(catcherUrl);
		if (data == null) return null;
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);
		Parcelable[] array = parcel.readParcelableArray(loader);
		parcel.recycle();
		return array;
	}


	/**
	 * POST with no cookie.
	 */
	public static String requestPost(String urlAdr, String data, String contentType) throws IOException {
		return requestPost(urlAdr, data, contentType, null);
	}

	/**
	 * Returns the body only on HTTP 200. Any other status returns a fixed message text, so callers
	 * that wrap the result in new JSONObject or new JSONArray then get a JSONException, not an
	 * IOException.
	 */
	public static String requestPost(String urlAdr, String data, String contentType, String f_cookie) throws IOException {
		URL url = new URL(urlAdr);
		URLConnection connection = url.openConnection();
		HttpURLConnection httpConnection = (HttpURLConnection) connection;
		httpConnection.setRequestMethod("POST");
		
		httpConnection.setRequestProperty("User-Agent", BaseConstants.USER_AGENT);
		httpConnection.setRequestProperty("Content-Language", "ru-RU");
		
		httpConnection.setRequestProperty("Content-Type", contentType);
		// The Cookie header is sent only for a non-null, non-empty value.
		if (!TextUtils.isEmpty(f_cookie)){
			httpConnection.setRequestProperty("Cookie", f_cookie);
		}

	    // setDoOutput must be set before connect, or getOutputStream will not accept a request
	    // body.
	    httpConnection.setDoOutput(true);
	    httpConnection.setDoInput(true);

	    // Send the request.
	    httpConnection.connect();

	    // Send post data.
	    OutputStream os = httpConnection.getOutputStream();
	    L.d("Url: ", urlAdr);
	    // String.getBytes() with no argument encodes the body in the platform default charset,
	    // while the reply is decoded as UTF-8.
	    os.write(data.getBytes());
	    os.flush();
	    os.close();

	    // getResponseCode is called after the output stream is closed, so the full body has been
	    // written before the status is read.
	    int responseCode = httpConnection.getResponseCode();
	    L.d("post code ", responseCode);

	    String responseString = "";
	    if (responseCode == 200) {
	    	// read the response
	    	InputStream in = httpConnection.getInputStream();

	    	InputStreamReader isr = new InputStreamReader(in, "UTF-8");
	    	int c;
	    	StringBuffer innerStringBuf = new StringBuffer();
	    	// Reads one char at a time until -1, which keeps line breaks, unlike streamToString.
	    	while((c = isr.read()) != -1) {
	    		innerStringBuf.append((char)c);
	    	}
	    	responseString = new String(innerStringBuf.toString());
	    } else {
	    	responseString = "Server does not respond";
	    }
	    L.d("Result: ", BaseUtils.unescapeJava(responseString));
		return responseString;
	}

	/**
	 * Form POST whose body comes from RequestBuilder.buildPost, not from the query-string build().
	 */
	public static String requestPost(String urlAdr, RequestBuilder rb) throws IOException {
		return requestPost(urlAdr, rb.buildPost(), "application/x-www-form-urlencoded");
	}

	public static String requestPost(String urlAdr, String data) throws IOException {
		return requestPost(urlAdr, data, "application/x-www-form-urlencoded");
	}

	/**
	 * The cache key is exactly the GET URL that requestGetStrings would open, so a cached entry
	 * and its network request always match one to one.
	 */
	private static String createUrlStr(String urlAdr, RequestBuilder rb) {
		return new StringBuilder().append(urlAdr).append(rb.build()).toString();
	}

	public static void checkSession(JSONObject jo) {
		if (checker != null) {
			checker.check(jo);
		}
	}

	/**
	 * Never returns null. An empty body gives an empty array; an object reply (for example an
	 * error object) goes to checkSession and an empty array is returned; any other JSON value is
	 * dropped in the same way.
	 */
	public static JSONArray requestArray(String url, RequestBuilder rb) throws IOException, JSONException {
		final String string = requestGetString(url, rb);
		JSONArray jsonArr = new JSONArray();
		if (!TextUtils.isEmpty(string)) {
			Object jv = new JSONTokener(string).nextValue();
			if (jv instanceof JSONArray) {
				jsonArr = (JSONArray) jv;
			} else if(jv instanceof JSONObject) {
				checkSession((JSONObject) jv);
			}
		}
		return jsonArr;
	}

	/**
	 * A failure of the first attempt is caught, the GC is asked to run, and the request is made
	 * once more; if the second attempt fails, its exception reaches the caller.
	 */
	public static String requestGetString(String url, RequestBuilder rb) throws IOException {
		String string = "";
		try {
			string = requestGetStrings(url, rb);
		} catch (Exception e) {
			// retry once after freeing memory
			System.gc();
			string = requestGetStrings(url, rb);
		}
		return string;
	}

	/**
	 * readLine drops line terminators, so lines are joined with nothing between them; that is
	 * harmless for JSON, but any newline inside the body is lost. The 8192-char buffer only sets
	 * read size.
	 */
	public static String streamToString(InputStream i) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(i), 8192);
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = r.readLine()) != null) {
			sb = sb.append(line);
		}
		r.close();
		return sb.toString();
	}

	public static String requestGetStrings(String address, RequestBuilder requestBuilder) throws IOException {
		L.d("url = ", address);
		// The parameters go into the URL as built by RequestBuilder.build(), appended right after
		// the address, so each address must end where the query may begin.
		URL url = new URL( address + requestBuilder.build());
		URLConnection urlConnect = url.openConnection();
        urlConnect.setRequestProperty("User-Agent", BaseConstants.USER_AGENT);        
        InputStream in = urlConnect.getInputStream();
		return streamToString(in);
	}

	/**
	 * Every object reply passes through checkSession before it is returned; a non-object body
	 * throws JSONException before the checker runs.
	 */
	public static JSONObject requestObject(String url, RequestBuilder rb) throws IOException, JSONException {
		L.e("url = ", url);
		String request = requestGetString(url, rb);
		JSONObject jo = new JSONObject(request);
		L.e("response:", request);
		checkSession(jo);
		return jo;
	}
 	
	/**
	 * The login reply's "user" object is parsed only for its session; getUser then makes a second
	 * request, and its result is returned. That result is null if the info reply has no "details",
	 * even when the login worked.
	 */
	public static User loginByVerimatrix(String vmId) throws IOException, JSONException {
		User user = null;
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
		rb.putParametr(PARAM_VERIMATRIX_ID, vmId);				
		JSONObject jo = BaseRequester.requestObject(URL_LOGIN_BY_VERIMATRIX, rb);			
		if (jo.has("user")) {						
			JSONObject userJson = jo.getJSONObject("user");
			user = new User(userJson);
			user = getUser(user.session);
		}
		return user;
	}


	/**
	 * A POST, unlike the other login calls, so checkSession is called here by hand. A "session"
	 * key that is missing or JSON null gives null without a second request.
	 */
	public static User reguisterByVerimatrix(String vmId) throws IOException, JSONException {
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
		rb.putParametr(PARAM_VERIMATRIX_ID, vmId);

		JSONObject jo = new JSONObject(BaseRequester.requestPost(URL_REGUISTER_BY_VERIMATRIX, rb));
		checkSession(jo);
		if (jo.has("session") && !jo.isNull("session")) {
			return getUser(jo.getString("session"));
		}
		return null;
	}

	/**
	 * The "details" object does not carry the session here, so the argument is copied onto the
	 * User; without it, later calls such as sendWatchHistory would have no session to send.
	 */
	public static User getUser(String session) throws JSONException, IOException {
		User user = null;
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
		rb.putParametr(PARAM_SESSION, session);				
		JSONObject jo = BaseRequester.requestObject(URL_USER_INFO, rb);			
		if (jo.has("details")) {						
			JSONObject userJson = jo.getJSONObject("details");
			user = new User(userJson);
			user.session = session;
		}	
		return user;
	}

	/**
	 * Returns null when the reply has no "result"; otherwise GrandValue maps that object onto a
	 * Balance.
	 */
	public static Balance getUserBalance(String session) throws IOException, JSONException {
		Balance balance = null;
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
		rb.putParametr(PARAM_SESSION, session);				
		JSONObject jo = BaseRequester.requestObject(URL_USER_BALANCE, rb);
		if (jo.has("result")) {						
			JSONObject balanceJson = jo.getJSONObject("result");
			balance = GrandValue.createFromJson(balanceJson, Balance.class);
		}
		return balance;
	}

	/**
	 * Same two-step flow as loginByVerimatrix: the "user" object from the login reply gives the
	 * session, and getUser fetches the full record.
	 */
	public static User requestLogin(String email, String password) throws JSONException, IOException {
		User user = null;
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
			
		rb.putParametr("email", email);
		rb.putParametr("password", password);
				
		JSONObject jo = BaseRequester.requestObject(URL_LOGIN, rb);			
		if (jo.has("user")) {						
			JSONObject userJson = jo.getJSONObject("user");
			user = new User(userJson);
			user = getUser(user.session);			
		}	
		return user;
	}
		
	/**
	 * The given session is checked against the Twitter endpoint; if the reply has "details", the
	 * full user is fetched again by getUser with that same session.
	 */
	public static User requestLoginTwitter(String session) throws IOException, JSONException {
    	User user = null;
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
			
    	rb.putParametr(PARAM_SESSION, session);			
		JSONObject jo = BaseRequester.requestObject(URL_LOGIN_TWITTER, rb);			
		if (jo.has("details")) {						
			JSONObject userJson = jo.getJSONObject("details");			
			user = new User(userJson);
			user.session = session;
			user = getUser(user.session);
		}	
		return user;
	}

	/**
	 * Unlike the Twitter flow, the session comes from the top-level "session" key of the reply; if
	 * it is missing, getString throws JSONException even though "details" was there.
	 */
	public static User requestLoginVkontakte(String mid, String sid) throws MalformedURLException, IOException, JSONException {
		User user = null;		
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
		
        rb.putParametr("mid", mid);
        rb.putParametr("sid", sid);    	
    	
		JSONObject jo = BaseRequester.requestObject(URL_LOGIN_VKONTAKTE, rb);			
		if (jo.has("details")) {						
			JSONObject userJson = jo.getJSONObject("details");			
			user = new User(userJson);
			user.session = jo.getString(PARAM_SESSION);
			user = getUser(user.session);			
		}				
		return user;
	}

	/**
	 * Resolves the Facebook user id from the access token through FbAuthHelper before calling the
	 * server, and sends both; the session is taken the same way as in requestLoginVkontakte.
	 */
	public static User requestLoginFacebook(String accessToken) throws MalformedURLException, IOException, JSONException {
		User user = null;
		String userId = FbAuthHelper.getUserId(accessToken);
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
		L.ee("userId:" + userId);
		rb.putParametr("user_id", userId);
		rb.putParametr("access_token", accessToken);
		final JSONObject jo = BaseRequester.requestObject(URL_LOGIN_FACEBOOK, rb);
		if (jo.has("details")) {
			JSONObject userJson = jo.getJSONObject("details");
			user = new User(userJson);
			user.session = jo.getString(PARAM_SESSION);
			user = getUser(user.session);
		}
		return user;
	}

    /**
     * A reply with "message" counts as success and sends view message 6204. Anything else sends
     * 6205 with a Message whose obj holds the server's "error" text when there is one (otherwise
     * obj stays null), and returns false.
     */
    public static boolean mergeVerimatrix(String session, String rightsession) throws IOException, JSONException {
    	boolean res = true;
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
    	rb.putParametr(PARAM_SESSION, session);
    	rb.putParametr(PARAM_RIGHTSESSION, rightsession);
		JSONObject jo = new JSONObject(BaseRequester.requestPost(URL_MERGE_VERIMATRIX, rb));
		L.billing("JSONObject:", jo.toString());
		Message msg = null;
		if (jo.has("message")) {
			Presenter.getInst().sendViewMessage(6204);
		} else {
			msg = new Message();
			if (jo.has("error")) {
				msg.obj = jo.getString("error");
			}
			Presenter.getInst().sendViewMessage(6205, msg);
			res = false;
		}
		return res;        
    }

    /**
     * Expects a JSON array reply. Only the first element is looked at:
     * [{"merge":{"status":"confirm"}}] gives true, and a missing "merge" or any other status gives
     * false. A non-array reply throws JSONException.
     */
    public static boolean mergeAccounts(String session, String rightsession) throws IOException, JSONException {
    	boolean res = false;
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
    	rb.putParametr(PARAM_SESSION, session);
    	rb.putParametr(PARAM_RIGHTSESSION, rightsession);

		String result = BaseRequester.requestPost(URL_MERGE, rb);
		JSONArray ja = new JSONArray(result);
		if (ja != null && ja.length() > 0) {
			JSONObject reply = ja.getJSONObject(0);
			JSONObject mergeJ = reply.optJSONObject("merge");
			if (mergeJ != null) {
				String status = mergeJ.optString("status");
				// optString returns "" for a missing key, so only a literal "confirm" sets true.
				if (status != null && status.equals("confirm")) {
					res = true;
				}
			}
		}
		return res;        
    }

	/**
	 * Does nothing when there is no history or no current user. The session goes in the query
	 * string, the body is the history as JSON array text (though sent as form-encoded content
	 * type), and the reply is ignored.
	 */
	public static void sendWatchHistory(WatchHistory[] wha) throws IOException, JSONException {
		User user = UserController.getInstance().getExistUser();
		if (wha != null && user != null) {
			JSONArray ja = WatchHistory.toJson(wha);
			final String session = user.session;
			RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
			rb.putParametr(PARAM_SESSION, session);
			BaseRequester.requestPost(URL_SEND_WATCH_HISTORY + rb.build(), ja.toString());
		}
	}
    
	/**
	 * Sent as a GET through requestObject, so every field ends up in the query string; true only
	 * when the reply's "result" is exactly "ok".
	 */
	public static boolean sendReportAProblem(String name, String email, String subject, String text, String uid) throws IOException, JSONException {		
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);		
    	rb.putParametr("name", name);
    	rb.putParametr("email", email);
    	rb.putParametr("subject", subject);
    	rb.putParametr("body", text);
    	rb.putParametr(PARAM_UID, uid);
    	final JSONObject jo = BaseRequester.requestObject(URL_SUPPORT, rb);
		return jo.has("result") && "ok".equals(jo.getString("result"));
	}

    /**
     * Posts to the HTTPS user-info endpoint; the push token is added only when it is not null and
     * not empty, and the reply is only logged, so a non-200 status is not reported to the caller.
     */
    public static void sendUserInfo(String session, String timeZone, String language, String token) throws IOException, JSONException {
		RequestBuilder rb = new RequestBuilder(BaseConstants.APP_INFO);
    	
    	rb.putParametr(PARAM_SESSION, session);
    	rb.putParametr(PARAM_TZ, timeZone);
    	rb.putParametr(PARAM_LANG, language);
		if(!TextUtils.isEmpty(token)){
			rb.putParametr(PARAM_PUSH_TOKEN, token);
		}
		String result = BaseRequester.requestPost(URL_USER_INFO_HTTPS, rb);
		L.d("result: ", result);
	}
    /**
     * @deprecated replaced by sendReportAProblem
     */
	@Deprecated 
	public static boolean sendReportAProblem(String name, String mail, String message, String uuid) throws IOException, JSONException {
		// Keeps the old four-argument call working by passing a fixed subject string.
		return sendReportAProblem(name, mail, "StreamingApp", message, uuid);		
	}

    
}
