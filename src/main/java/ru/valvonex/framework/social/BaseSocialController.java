/*
 * Calls a social network's REST methods over HTTP. Endpoint and parameter-name constants feed a
 * RequestBuilder, requestGet fetches the reply as text, and getResponce pulls the response object
 * out of the parsed JSON. postToWall chains these three steps. createTitle formats a post title
 * for a film or series.
 */
package ru.valvonex.framework.social;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.model.RequestBuilder;
import ru.valvonex.framework.utils.L;

public class BaseSocialController {

    public static final String BASE_URL = "https://api.vk.com/method/";
    public static final String SEND_MESSAGE = BASE_URL + "messages.send";
    public static final String USERS_GET = BASE_URL + "users.get";
    public static final String MESSAGE_MARK_AS_READ = BASE_URL + "messages.markAsRead";
    public static final String CREATE_CHAT = BASE_URL + "messages.createChat";
    public static final String GET_CHAT = BASE_URL + "messages.getChat";
    public static final String GET_MESSAGES = BASE_URL + "messages.search";
    public static final String GET_FRIENDS = BASE_URL + "friends.get";
    public static final String DELETE_MESSAGES = BASE_URL + "messages.delete";
    public static final String POST_WALL = BASE_URL + "wall.post";

    public static final String PARAM_TOKEN = "access_token";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_UID = "uid";
    public static final String PARAM_CHAT_ID = "chat_id";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_UIDS = "uids";
    public static final String PARAM_FIELDS = "fields";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_OFFSET = "offset";
    public static final String PARAM_Q = "q";
    public static final String PARAM_ATTACHMENT = "attachments";
    /**
     * The film and series prefixes each start a format that takes the title first and then the id,
     * which closes the link inside the parentheses.
     */
    public static final String FILMS = "Фильм ";
    public static final String TITLE_PREFIX = "(http://www.video.example/watch/";
    public static final String TITLE_FILM = FILMS + "«%s» " + TITLE_PREFIX + "%s)";
    public static final String SERIALS = "Сериал ";
    public static final String TITLE_SERIAL = SERIALS + "«%s» " + TITLE_PREFIX + "%s)";
    public static final int MAX_LEN = 64;
    public static final String RESPONSE = "response";
    public static final String PARAM_TYPE = "type";

    public static final int MAX_COUNT_REQUEST = 100;

    /**
     * Uses the film format when isVideo is set and the series format otherwise.
     */
    public static String createTitle(BaseContentInfo mInfo) {
        return String.format(mInfo.isVideo ? TITLE_FILM : TITLE_SERIAL, mInfo.title, mInfo.id);
    }

    /**
     * Sends message, token and attachment as query parameters on the wall-post endpoint. Because
     * getResponce either throws or returns an object, this returns true or throws.
     */
    public static boolean postToWall(String message, String attachment, String access_token) throws NoSuchElementException, JSONException, IOException {
        RequestBuilder builder = new RequestBuilder();
        builder.putParametr(PARAM_MESSAGE, message);
        builder.putParametr(PARAM_TOKEN, access_token);
        builder.putParametr(PARAM_ATTACHMENT, attachment);
        JSONObject response = new JSONObject(requestGet(POST_WALL + builder.build()));
        JSONObject responce = getResponce(response);
        return responce != null;
    }

    /**
     * Opens the full URL with its query and sends it as POST with nothing written and a 5-second
     * read timeout. The reply lines are joined with their line breaks dropped. An HTTP error
     * status makes getInputStream throw IOException.
     */
    public static String requestGet(String url1) throws IOException {
        URL url = new URL(url1);
        // the query may carry an access token, so only the address without it is logged
        L.e(">>> ", url.getProtocol() + "://" + url.getHost() + url.getPath());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);

        conn.setReadTimeout(5 * 1000);

        conn.connect();

        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line = null;
        StringBuilder s = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            s = s.append(line);
        }

        reader.close();

        return s.toString();
    }

    /**
     * Throws NoSuchElementException when the response key is absent or JSON null. If the key is
     * present but not an object, getJSONObject throws JSONException instead.
     */
    public static JSONObject getResponce(JSONObject result) throws JSONException, NoSuchElementException {

        if(!result.has(RESPONSE)||result.isNull(RESPONSE)){
            throw new NoSuchElementException();
        }

        JSONObject responce = result.getJSONObject(RESPONSE);

        return responce;
    }
}
