/*
 * Stand-in for the DA server, http://api.adserver.example/api/json/, part of StubServer. It
 * answers the player's JSON-RPC-like POSTs {"params":[...],"method":"da...."}: da.content.get gives a content of
 * stubs/data/child.json with one file per format, each the clip at /clip.mp4, and the clip's duration, with what
 * stubs/data/adserver.json says of that content (its formats, ad pauses, or its error code instead); da.adv.get
 * gives the ads of the asked type that adserver.json lists, with the clip as their file; the reports
 * (da.content.watched, da.adv.got, watched, clicked) are only counted. Credentials are not checked.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdServer implements StubServer.Handler {

	/** The formats that the player knows, best first. */
	private static final String[] FORMATS = {"MP4-HD720", "MP4-SHQ", "MP4-hi", "MP4-lo", "MP4-mobile", "MP4-low-mobile"};
	private static final File CLIP = new File(StubServer.DATA, "clip.mp4");

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JSONArray params = request.getJSONArray("params");
		JSONObject data = StubServer.data("adserver.json");
		JSONObject answer = new JSONObject();
		switch (request.getString("method")) {
		case "da.content.get":
			JSONObject content = content(params.getInt(0));
			JSONObject said = data.getJSONObject("contents").optJSONObject(String.valueOf(params.getInt(0)));
			said = said == null ? new JSONObject() : said;
			if (content == null || said.has("error")) {
				answer.put("error", new JSONObject().put("code", said.optInt("error", 404)));
			} else {
				JSONObject result = new JSONObject().put("id", content.getInt("id")).put("title", content.getString("title"))
						.put("files", files(said.has("formats") ? said.getJSONArray("formats") : new JSONArray(FORMATS)))
						.put("duration", millis(CLIP) / 1000);
				for (Iterator<String> keys = said.keys(); keys.hasNext();) {
					String key = keys.next();
					result.put(key, said.get(key));
				}
				answer.put("result", result);
			}
			break;
		case "da.adv.get":
			JSONArray ads = new JSONArray();
			JSONArray listed = data.getJSONArray("ads");
			for (int i = 0; i < listed.length(); i++) {
				JSONObject ad = listed.getJSONObject(i);
				if (ad.getString("type").equals(params.getString(2))) {
					ads.put(ad.put("files", files(new JSONArray().put("MP4-lo"))).put("duration", millis(CLIP) / 1000));
				}
			}
			answer.put("result", ads);
			break;
		default:
			answer.put("result", true);
		}
		StubServer.sendJson(exchange, answer);
	}

	/** Each media URL that the answers hold, with its duration in ms: what a device's player would find there. */
	public static Map<String, Integer> media() throws Exception {
		Map<String, Integer> media = new LinkedHashMap<String, Integer>();
		for (String format : FORMATS) {
			media.put(url(format), millis(CLIP));
		}
		media.put(StubServer.data("kids.json").getString("clip"), millis(CLIP)); // the kids program's servers (JsonRpc, Vast)
		return media;
	}

	private static String url(String format) {
		return "http://www.kids-video.example/clip.mp4?" + format;
	}

	private static JSONArray files(JSONArray formats) throws Exception {
		JSONArray files = new JSONArray();
		for (int i = 0; i < formats.length(); i++) {
			files.put(new JSONObject().put("id", i + 1).put("content_format", formats.getString(i)).put("url", url(formats.getString(i))));
		}
		return files;
	}

	/** The content or episode of child.json with this id, or null. */
	private static JSONObject content(int id) throws Exception {
		JSONObject data = StubServer.data("child.json");
		for (String list : new String[] {"contents", "episodes"}) {
			for (int i = 0; i < data.getJSONArray(list).length(); i++) {
				if (data.getJSONArray(list).getJSONObject(i).getInt("id") == id) return data.getJSONArray(list).getJSONObject(i);
			}
		}
		return null;
	}

	/** The duration of an MP4 file, from its movie header (version 0: time scale, then duration). */
	private static int millis(File mp4) throws IOException {
		byte[] bytes = Files.readAllBytes(mp4.toPath());
		int header = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("mvhd");
		ByteBuffer fields = ByteBuffer.wrap(bytes, header + 16, 8);
		int scale = fields.getInt();
		return (int) (fields.getInt() * 1000L / scale);
	}
}
