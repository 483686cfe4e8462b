/*
 * Wraps JSON-RPC calls to one fixed API endpoint as static methods, plus a one-time first-start
 * check. Each call builds a fresh client through BaseIviJsonRpc.createClient and validates the
 * content id with BaseIviJsonRpc.checkContentId. Most calls then pass the response to
 * BaseRequester.checkSession. getContent can skip the network entirely and return a stub video
 * when the BaseBuildConfiguration flags say so. No state is held between calls apart from the
 * first-start preference.
 */
package ru.valvonex.framework.model;

import com.hippoapp.asyncmvp.core.PreferencesManager;

import org.alexd.jsonrpc.JSONRPCClient;
import org.json.JSONObject;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.value.IviFile;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class IviJsonRpc {

    /**
     * JSON-RPC method names, passed as the first argument to callJSONObject. The remaining call
     * arguments are sent positionally.
     */
    public static final String METHOD_GET_CONTENT = "da.content.get";
    public static final String METHOD_CONTENT_WACHED = "da.content.watched";
    public static final String METHOD_ADV_GOT = "da.adv.got";
    public static final String METHOD_ADV_WATCHED = "da.adv.watched";
    public static final String METHOD_ADV_CLICKED = "da.adv.clicked";
    public static final String PARAM_CONTENT_ID = "content_id";
    public static final String PARAM_CONTEXT = "context";
    public static final int FLAG_OFFLINE = 1;
    public static final String PARAM_OFFLINE = "offline";
    public static final String METHOD_GET_ADDITIONAL_DATA = "da.content.get_additional_data";
    public static final String METHOD_DOWNLOAD_CONTENT = "da.content.download";

    private static final String URL_API = "http://api.media-api.example/api/json/";

    /**
     * Builds a VideoFull with a single local-storage MP4 file pointing at
     * BaseBuildConfiguration.testVideoUrl. getContent returns it instead of calling the server.
     */
    private static VideoFull createStubVideo() {
        VideoFull video = new VideoFull();
        video.title = "Test";
        {
            IviFile file = new IviFile();
            file.isLocalStorage = true;
            file.content_format = "MP4-hi";
            file.url = BaseBuildConfiguration.testVideoUrl;
            video.files = new IviFile[]{file};
        }
        return video;
    }

    public static VideoFull getContent(int content_id, RpcContext context, IAdvDatabase database) throws Exception {
        VideoFull result;
        // The server is called only when needInternet is true and playTestUrl is false. Every
        // other combination of the two flags returns the stub.
        if (BaseBuildConfiguration.needInternet && !BaseBuildConfiguration.playTestUrl) {
            BaseIviJsonRpc.checkContentId(content_id);
            // The caller's id is validated first and only then mapped through getContentId. The
            // mapped id is the one sent.
            content_id = BaseIviJsonRpc.getContentId(content_id);
            JSONRPCClient client = BaseIviJsonRpc.createClient(URL_API);
            // Sends the id and a context JSON built from the app info and database.lastAdv(), so
            // RpcContext subclasses control the context payload.
            JSONObject jsonObject = client.callJSONObject(METHOD_GET_CONTENT, content_id, context.toJsonObject(BaseConstants.APP_INFO, database.lastAdv()));
            L.d(1, "Video: " + jsonObject.toString());
            // The raw response goes through checkSession before it is parsed into a VideoFull.
            BaseRequester.checkSession(jsonObject);
            result = new VideoFull(jsonObject);
            // -1 means keep the server's credits time. Any other value, for example 30, overwrites
            // credits_begin_time with 30.
            if (BaseBuildConfiguration.creditsAtSecond != -1) {
                result.credits_begin_time = BaseBuildConfiguration.creditsAtSecond;
            }
        } else {
            result = createStubVideo();
        }
        return result;
    }

    /**
     * Unlike getContent, this has no stub branch, no getContentId mapping and no checkSession on
     * the response.
     */
    public static VideoFull getDownloadContent(int content_id, RpcContext context, IAdvDatabase database) throws Exception {
        BaseIviJsonRpc.checkContentId(content_id);
        JSONRPCClient client = BaseIviJsonRpc.createClient(URL_API);
        JSONObject jsonObject = client.callJSONObject(METHOD_DOWNLOAD_CONTENT, content_id,  context.toJsonObject(BaseConstants.APP_INFO, database.lastAdv()));
        return new VideoFull(jsonObject);
    }

    /**
     * The context object is handed to the client unchanged. Callers supply it in whatever form the
     * server expects.
     */
    public static void contentWatched(Object obj, Object rpcContext) throws Exception {
        BaseIviJsonRpc.checkContentId(obj);
        JSONRPCClient client = BaseIviJsonRpc.createClient(URL_API);
        JSONObject json = client.callJSONObject(METHOD_CONTENT_WACHED, obj, rpcContext);
        BaseRequester.checkSession(json);
    }

    /**
     * advGot, advWatched and advClicked share one shape: content id, ad video id and context, sent
     * positionally, then a session check.
     */
    public static void advGot(Object obj, Object advVideoId, Object context) throws Exception {
        BaseIviJsonRpc.checkContentId(obj);
        JSONRPCClient client = BaseIviJsonRpc.createClient(URL_API);
        JSONObject json = client.callJSONObject(METHOD_ADV_GOT, obj, advVideoId, context);
        BaseRequester.checkSession(json);
    }

    public static void advWatched(Object obj, Object advVideoId, Object context) throws Exception {
        BaseIviJsonRpc.checkContentId(obj);
        JSONRPCClient client = BaseIviJsonRpc.createClient(URL_API);
        JSONObject json = client.callJSONObject(METHOD_ADV_WATCHED, obj, advVideoId, context);
        BaseRequester.checkSession(json);
    }

    public static void advClicked(Object obj, Object advVideoId, Object context) throws Exception {
        BaseIviJsonRpc.checkContentId(obj);
        JSONRPCClient client = BaseIviJsonRpc.createClient(URL_API);
        JSONObject json = client.callJSONObject(METHOD_ADV_CLICKED, obj, advVideoId, context);
        BaseRequester.checkSession(json);
    }


    private static final String PREF_FIRST_START = "pref_first_start";
    /**
     * Synchronized so concurrent callers cannot both read true. Only the first call ever returns
     * true: it stores false and calls BaseUtils.getUid once, and every later call returns false.
     */
    public synchronized static boolean checkFirstStartAndCreateUidIfNeed() {
        boolean result = PreferencesManager.getInst().get(PREF_FIRST_START, true);
        if (result) {
            PreferencesManager.getInst().put(PREF_FIRST_START, false);
            BaseUtils.getUid();
        }
        return result;
    }
}
