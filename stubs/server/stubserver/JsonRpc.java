/*
 * Stand-in for the JSON-RPC 2.0 servers, the content server http://api.media-api.example/api/json/ (IviJsonRpc)
 * and the ad server http://api.videoservice.example/api/json/ (BaseIviJsonRpc), part of
 * StubServer. From stubs/data/kids.json: da.content.get and da.content.download answer a video's VideoFull, its
 * clip in every MP4 format (and HLS-VCAS for a vcas video, which streams from that alone), refused for a paid type other than AVOD while billing
 * is unpaid and, for download, when the video may not be downloaded (a download's files are named by the video, as a
 * CDN's are: clip-<id>.mp4, which StubServer serves as the clip); da.adv.get answers the ads of the asked type
 * (all for none) whose orders the context does not exclude, a vast one pointing at its VAST document (Vast).
 * da.content.watched, da.adv.got, da.adv.watched and da.adv.clicked answer ok. Each call is counted under host
 * plus "/" plus method (StubServer.hits).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonRpc implements StubServer.Handler {

	/** The MP4 formats of IviFile. */
	private static final String[] MP4 = {"MP4-HD1080", "MP4-HD720", "MP4-SHQ", "MP4-hi", "MP4-lo", "MP4-mobile", "MP4-low-mobile"};

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		JSONObject call = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String method = call.getString("method");
		JSONArray params = call.optJSONArray("params");
		StubServer.count(exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", ""), method);
		JSONObject data = StubServer.data("kids.json");
		Object result = null;
		String error = null;
		switch (method) {
		case "da.content.get":
		case "da.content.download":
			JSONObject video = KidsCatalogue.content(data, params.getInt(0));
			if (video == null || video.getInt("kind") != 1) {
				error = "no such video";
			} else if (!"AVOD".equals(video.optString("content_paid_type")) && !StubServer.paid()) {
				error = "the video needs a subscription";
			} else if (method.endsWith("download") && !video.optBoolean("allow_download")) {
				error = "the video may not be downloaded";
			} else {
				result = videoFull(data, video, method.endsWith("download"));
			}
			break;
		case "da.adv.get":
			JSONObject context = params.getJSONObject(1);
			JSONArray ads = new JSONArray();
			for (JSONObject ad : KidsCatalogue.list(data.getJSONArray("ads"))) {
				if ((params.isNull(2) || params.getString(2).equals(ad.getString("type"))) && !KidsCatalogue.matches(context, "exclude_orders", ad.getString("order_id"))) {
					ad.put("px_audit", new JSONArray().put(Vast.PIXEL + "adv/" + ad.getInt("id")));
					if (ad.getString("content_type").equals("vast")) ad.put("third_party_adv_xml_link", Vast.VAST + ad.getInt("id") + ".xml");
					ads.put(ad);
				}
			}
			result = ads;
			break;
		case "da.content.watched":
		case "da.adv.got":
		case "da.adv.watched":
		case "da.adv.clicked":
			result = new JSONObject().put("result", "ok");
			break;
		default:
			error = "no such method";
		}
		JSONObject answer = new JSONObject().put("jsonrpc", "2.0").put("id", call.opt("id"));
		StubServer.sendJson(exchange, error == null ? answer.put("result", result) : answer.put("error", new JSONObject().put("code", -32000).put("message", error)));
	}

	private static JSONObject videoFull(JSONObject data, JSONObject video, boolean download) throws JSONException {
		JSONArray files = new JSONArray();
		for (String format : MP4) {
			String clip = data.getString("clip");
			if (download || !video.optBoolean("vcas")) files.put(new JSONObject().put("url", download ? clip.replace("clip.mp4", "clip-" + video.getInt("id") + ".mp4") : clip).put("content_format", format));
		}
		if (video.optBoolean("vcas")) {
			files.put(new JSONObject().put("url", "http://f29.vcp.cdn.example/contents/" + video.getInt("id") + "/index.m3u8").put("content_format", "HLS-VCAS-hi"));
		}
		JSONObject compilation = video.has("compilation") ? KidsCatalogue.content(data, video.getInt("compilation")) : video;
		return new JSONObject().put("title", video.getString("title")).put("files", files)
				.put("compilation", video.has("compilation") ? compilation.getString("title") : null).put("compilation_id", video.optInt("compilation"))
				.put("genry_ids", compilation.optJSONArray("genres")).put("category_ids", compilation.optJSONArray("categories"))
				.put("duration", video.optInt("duration_minutes") * 60).put("percent_to_mark", 90).put("midroll", new JSONArray()).put("max_pauserolls", 1);
	}
}
