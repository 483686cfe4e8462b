/*
 * Stand-in for the child program's catalogue API, http://www.kids-video.example/mobileapi/,
 * part of StubServer. It answers from stubs/data/child.json in the shapes that DataParser reads: windows by
 * from/to (inclusive), filters by genre, age and gender, sorts new or pop, pages episodes and searches titles.
 * Credentials and subsite are not checked.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ChildCatalogue implements StubServer.Handler {

	/** Episodes in one page of videofromcompilation/. */
	private static final int PAGE = 4;

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		Map<String, String> q = StubServer.query(exchange);
		JSONObject data = StubServer.data("child.json");
		List<JSONObject> contents = list(data.getJSONArray("contents"));
		List<JSONObject> episodes = list(data.getJSONArray("episodes"));
		int id = number(q.get("id"), 0);
		List<JSONObject> result = new ArrayList<JSONObject>();
		switch (exchange.getRequestURI().getPath()) {
		case "/mobileapi/promo/v2/":
			result = window(list(data.getJSONArray("promos")), number(q.get("from"), 0), number(q.get("to"), Integer.MAX_VALUE - 1));
			break;
		case "/mobileapi/catalogue/v2/":
			result = filter(contents, q.get("genre"), q.get("age"), q.get("gender"));
			if ("new".equals(q.get("sort"))) {
				Collections.sort(result, (a, b) -> b.optString("added").compareTo(a.optString("added")));
			} else if ("pop".equals(q.get("sort"))) {
				Collections.sort(result, (a, b) -> b.optInt("views") - a.optInt("views"));
			}
			result = window(result, number(q.get("from"), 0), number(q.get("to"), Integer.MAX_VALUE - 1));
			break;
		case "/mobileapi/videoinfo/":
			contents.addAll(episodes);
			JSONObject video = find(contents, id);
			if (video == null) {
				StubServer.send(exchange, 404, "text/plain", new byte[0]);
			} else {
				StubServer.sendJson(exchange, video);
			}
			return;
		case "/mobileapi/videofromcompilation/":
			for (JSONObject episode : episodes) {
				if (episode.getInt("compilation") == id) result.add(episode);
			}
			int from = number(q.get("from"), 0);
			result = window(result, from, from + PAGE - 1);
			break;
		case "/mobileapi/video/related/":
			JSONObject source = find(contents, id);
			for (JSONObject content : contents) {
				if (source != null && content != source && shares(content.optJSONArray("genres"), source.optJSONArray("genres"))) {
					result.add(content);
				}
			}
			result = window(result, 0, number(q.get("count"), Integer.MAX_VALUE) - 1);
			break;
		case "/mobileapi/selection/contents/":
			JSONObject selection = find(list(data.getJSONArray("selections")), id);
			if (selection != null) {
				result = filter(contents, "", selection.optString("age"), selection.optString("gender"));
			}
			break;
		case "/mobileapi/search/":
			String query = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
			for (JSONObject content : contents) {
				if (query.length() > 0 && content.getString("title").toLowerCase(Locale.ROOT).contains(query)) result.add(content);
			}
			break;
		default:
			StubServer.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StubServer.sendJson(exchange, new JSONArray(result));
	}

	/** The contents whose genres, age and gender lists hold the given ids; a null or empty id lets all pass. */
	private static List<JSONObject> filter(List<JSONObject> contents, String genre, String age, String gender) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject content : contents) {
			if (holds(content.optJSONArray("genres"), genre) && holds(content.optJSONArray("age"), age) && holds(content.optJSONArray("gender"), gender)) {
				result.add(content);
			}
		}
		return result;
	}

	private static boolean holds(JSONArray ids, String id) {
		if (id == null || id.isEmpty()) return true;
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (id.equals(ids.opt(i).toString())) return true;
		}
		return false;
	}

	private static boolean shares(JSONArray ids, JSONArray others) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (holds(others, ids.opt(i).toString())) return true;
		}
		return false;
	}

	/** Items from..to, both inclusive, of those there are. */
	private static List<JSONObject> window(List<JSONObject> items, int from, int to) {
		return from >= items.size() || from > to ? new ArrayList<JSONObject>() : items.subList(from, Math.min(to + 1, items.size()));
	}

	private static JSONObject find(List<JSONObject> items, int id) {
		for (JSONObject item : items) {
			if (item.optInt("id") == id) return item;
		}
		return null;
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	private static int number(String value, int fallback) {
		return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
	}
}
