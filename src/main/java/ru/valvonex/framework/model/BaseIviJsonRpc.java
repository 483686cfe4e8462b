/*
 * Requests ad lists for a content item over JSON-RPC 2.0 and builds AvdList objects from the
 * reply. getAvd maps the ad slot type to a name and sends the content id with a context object
 * that includes app info and the last ad from the database. In test mode it swaps the reply for a
 * canned list. When the build is configured without internet it returns a local stub ad instead.
 * Static helpers create the client with fixed timeouts, validate content ids and build watch ids.
 */
package ru.valvonex.framework.model;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.model.value.AvdList;
import ru.valvonex.framework.model.value.IviFile;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class BaseIviJsonRpc {

    /**
     * Canned reply of three preroll VAST entries with no files, each pointing at a third-party XML
     * link; used only when getAvd is called with test set.
     */
    public static final String TEST_ADVERTISEMENT = "[{\"files\": [], \"mraid_file_url\": null, \"swf_options\": null, \"campaign_id\": 52, \"px_audit_75\": null, \"duration\": 7, \"px_audit_50\": null, \"id\": 14837, \"sec_to_mark\": null, \"third_party_adv_xml_link\": \"http://special.videoservice.example/vast/self_nomedia.xml?1\", \"title\": \"vast_nomedia-1\", \"can_skip\": false, \"percent_to_mark\": \"0\", \"type\": \"preroll\", \"save_show\": false, \"order_id\": 12295, \"px_audit_25\": null, \"phone\": null, \"link\": null, \"content_type\": \"vast\", \"px_audit\": null, \"px_audit_100\": null, \"close_px_audit\": null, \"show_move_adv_site\": false, \"content_id\": null}, {\"files\": [], \"mraid_file_url\": null, \"swf_options\": null, \"campaign_id\": 1392, \"px_audit_75\": null, \"duration\": 7, \"px_audit_50\": null, \"id\": 14841, \"sec_to_mark\": null, \"third_party_adv_xml_link\": \"http://special.videoservice.example/vast/self_nomedia.xml?2\", \"title\": \"vast_nomedia-2\", \"can_skip\": false, \"percent_to_mark\": \"0\", \"type\": \"preroll\", \"save_show\": true, \"order_id\": 12297, \"px_audit_25\": null, \"phone\": null, \"link\": null, \"content_type\": \"vast\", \"px_audit\": null, \"px_audit_100\": null, \"close_px_audit\": null, \"show_move_adv_site\": false, \"content_id\": null}, {\"files\": [], \"mraid_file_url\": null, \"swf_options\": null, \"campaign_id\": 1391, \"px_audit_75\": null, \"duration\": 15, \"px_audit_50\": null, \"id\": 14842, \"sec_to_mark\": null, \"third_party_adv_xml_link\": \"http://203.0.113.116:8182/1/2506/c/v/2?a=151&e=776635871.1444111974&m=151&d=10.10.15.108&c=7029&i=7029_776635871.1444111974_1379058582054_1940089240&o=100116&o=100121&o=100107&b=619\", \"title\": \"vi_vast_android_genre_test\", \"can_skip\": false, \"percent_to_mark\": \"0\", \"type\": \"preroll\", \"save_show\": true, \"order_id\": 12298, \"px_audit_25\": null, \"phone\": null, \"link\": null, \"content_type\": \"vast\", \"px_audit\": null, \"px_audit_100\": null, \"close_px_audit\": null, \"show_move_adv_site\": false, \"content_id\": null}]";
    public static final String METHOD_GET_AVD = "da.adv.get";
    public static final String JSON_RPC_URL = "http://api.videoservice.example/api/json/";
    /**
     * Applied to both the connection timeout and the socket read timeout of each client.
     */
    public static final int TIMEOUT = 10000;

    private final IAdvDatabase database;

    public BaseIviJsonRpc(IAdvDatabase database) {
        this.database = database;
    }

    /**
     * Throws IllegalArgumentException for a null or empty content id and passes any RPC or JSON
     * error on to the caller.
     */
    public AvdList getAvd(String contentId, RpcAvdContext context, int type, boolean test) throws Exception {
        AvdList list;
        if (BaseBuildConfiguration.needInternet) {
            checkContentId(contentId);
            JSONRPCClient client = createClient(JSON_RPC_URL);
            String advType;
            switch (type) {
                case AvdList.TYPE_PREROLL:
                    advType = "preroll";
                    break;
                case AvdList.TYPE_PAUSEROLL:
                    advType = "pauseroll";
                    break;
                case AvdList.TYPE_MIDROLL:
                    advType = "midroll";
                    break;
                // Both postroll kinds share one name; an unknown type sends null as the slot
                // argument.
                case AvdList.TYPE_POSTROLL:
                case AvdList.TYPE_POSTROLL_PAUSE:
                    advType = "postroll";
                    break;
                default:
                    advType = null;
                    break;
            }
            JSONArray result = client.callJSONArray(METHOD_GET_AVD,
                    contentId,
                    context.toJsonObject(BaseConstants.APP_INFO, database.lastAdv()),
                    advType);
            // The real request is still made first, so test mode needs a working connection and
            // only replaces the result.
            if (test) {
                result = new JSONArray(TEST_ADVERTISEMENT);
            }
            // A null reply becomes "" here, skips the session check and reaches AvdList as null.
            final String resultStr = null == result ? "" : result.toString();
            // The session check runs only when the reply text starts with an object brace.
            if (resultStr.startsWith("{")) {
                final JSONObject jsonObject = new JSONObject(resultStr);
                BaseRequester.checkSession(jsonObject);
            }
            L.dTag("AVD", "Advertisement: ", resultStr);
            list = new AvdList(result, type);
        } else {
            list = createStubAvd(type);
        }
        return list;
    }

    /**
     * Offline stub: one ad of 4 seconds whose single MP4-hi file is Movies/testadv.mp4 on external
     * storage, tagged with the requested type.
     */
    private AvdList createStubAvd(int generalType) {
        AvdList avdList = new AvdList();
        avdList.type = generalType;
        Avd avd = new Avd();
        avd.duration = 4;
        IviFile iviFile = new IviFile();
        iviFile.content_format = "MP4-hi";
        File storage = Environment.getExternalStorageDirectory();
        iviFile.url = storage + "/Movies/testadv.mp4";
        avd.files = new IviFile[] {iviFile};
        avdList.avds = new Avd[] {avd};
        return avdList;
    }

    public static int getContentId(int contentId) {
        return contentId;
    }

    /**
     * Joins content id, device uid and current millis with underscores, e.g. 123, "abc" and 5000
     * give "123_abc_5000".
     */
    public static String generateWatchId(int contentId) {
        StringBuilder watchId = new StringBuilder();
        watchId.append(contentId).append('_')
                .append(BaseUtils.getUid()).append('_')
                .append(System.currentTimeMillis());
        return watchId.toString();
    }

    public static void checkContentId(Object contentId) {
        // Any Object passes once its text is non-empty, so an int id is always accepted; only null
        // or an empty string fails.
        if (null == contentId || TextUtils.isEmpty(String.valueOf(contentId))) {
            throw new IllegalArgumentException();
        }
    }

    public static JSONRPCClient createClient(String url) {
        final JSONRPCClient client = JSONRPCClient.create(url, JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(TIMEOUT);
        client.setSoTimeout(TIMEOUT);
        return client;
    }
}
