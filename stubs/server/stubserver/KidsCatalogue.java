/*
 * Stand-in for the kids program's catalogue API, https://www.video.example/mobileapi/, and for
 * the collections of http://www.streaming.example/mobileapi/, part of StubServer. It answers from
 * stubs/data/kids.json in the shapes that Requester reads: windows by from/to (inclusive); the paid_type, country,
 * genre, category, year and site_section filters; popularity order; search by title up to an age; episodes by
 * season; each compilation's seasons and totals, counted from its episodes; and the favourites of the user whose
 * session the request carries (Accounts), kept here. Errors are {"error": text, "error_code": n}: 401 when a
 * session is needed and the request has none, "null" or one never issued; 404 for an unknown id; 308 and 309 for
 * a favourite already added or already removed.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class KidsCatalogue implements StubServer.Handler {

	/** Favourite video, episode and compilation ids per user id, in the order they were added. */
	static final Map<Integer, List<Integer>> FAVOURITES = new ConcurrentHashMap<Integer, List<Integer>>();

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		Map<String, String> q = StubServer.params(exchange);
		JSONObject data = StubServer.data("kids.json");
		JSONObject user = Accounts.user(q.get("session"));
		String path = exchange.getRequestURI().getPath().substring("/mobileapi/".length());
		String paidType = q.get("paid_type");
		int id = number(q.get("id"), 0);
		List<JSONObject> result = new ArrayList<JSONObject>();
		switch (path) {
		case "geocheck/":
			StubServer.sendJson(exchange, new JSONObject().put("result", exchange.getRemoteAddress().getAddress().isLoopbackAddress()));
			return;
		case "promo/v4/":
			for (JSONObject promo : list(data.getJSONArray("promos"))) {
				if ((!promo.has("content_paid_type") || matches(promo, "content_paid_type", paidType)) && matches(promo, "site_section", q.get("site_section"))) {
					result.add(promo);
				}
			}
			break;
		case "catalogue/popular/v3/":
		case "catalogue/v3/":
			for (JSONObject content : contents(data)) {
				int year = content.optInt("year");
				if (matches(content, "content_paid_type", paidType) && matches(content, "country", q.get("country")) && matches(content, "genres", q.get("genre"))
						&& matches(content, "categories", q.get("category")) && year >= number(q.get("year_from"), 0) && year <= number(q.get("year_to"), Integer.MAX_VALUE)) {
					result.add(content);
				}
			}
			if (path.startsWith("catalogue/popular/") || "pop".equals(q.get("sort"))) {
				Collections.sort(result, (a, b) -> b.optInt("views") - a.optInt("views"));
			}
			break;
		case "collections/":
			for (JSONObject collection : list(data.getJSONArray("collections"))) {
				if (!collection(data, collection, paidType).isEmpty()) result.add(collection);
			}
			break;
		case "collection/catalog/":
			JSONObject collection = find(list(data.getJSONArray("collections")), id);
			if (collection != null) result = collection(data, collection, paidType);
			break;
		case "compilationinfo/":
		case "videoinfo/":
			JSONObject content = content(data, id);
			if (content == null || (content.getInt("kind") == 1) != path.equals("videoinfo/")) {
				error(exchange, 404, "no such content");
			} else {
				StubServer.sendJson(exchange, content);
			}
			return;
		case "videofromcompilation/v3/":
			result = episodes(data, id, number(q.get("season"), 0), paidType, null);
			break;
		case "user/favourites/videofromcompilation/":
			if (user == null) {
				error(exchange, 401, "session is not valid");
				return;
			}
			result = episodes(data, id, number(q.get("season"), 0), paidType, favourites(user));
			break;
		case "search/v3/":
			String query = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
			for (JSONObject found : contents(data)) {
				if (query.length() > 0 && found.getString("title").toLowerCase(Locale.ROOT).contains(query) && found.optInt("restrict") <= number(q.get("age"), Integer.MAX_VALUE)) {
					result.add(found);
				}
			}
			break;
		case "user/favourites/":
			if (user == null) {
				error(exchange, 401, "session is not valid");
				return;
			}
			// an episode stands for its compilation in the list
			List<Integer> listed = new ArrayList<Integer>();
			for (int favourite : favourites(user)) {
				JSONObject item = content(data, favourite);
				int itemId = item.has("compilation") ? item.getInt("compilation") : favourite;
				item = content(data, itemId);
				if (!listed.contains(itemId) && (!"0".equals(q.get("showunavailable")) || !item.optBoolean("unavailable_on_current_subsite"))) {
					listed.add(itemId);
					result.add(item);
				}
			}
			break;
		case "video/favourite/v2/add":
		case "compilation/favourite/v2/add":
		case "video/favourite/v2/delete":
		case "compilation/favourite/v2/delete":
			changeFavourites(exchange, data, user, path, id);
			return;
		case "device/vcas/bind":
			if (user == null) {
				error(exchange, 401, "session is not valid");
			} else if (q.getOrDefault("device_id", "").isEmpty()) {
				error(exchange, 400, "no device id");
			} else {
				StubServer.sendJson(exchange, new JSONObject().put("result", "ok"));
			}
			return;
		default:
			StubServer.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StubServer.sendJson(exchange, new JSONArray(window(result, number(q.get("from"), 0), number(q.get("to"), Integer.MAX_VALUE - 1))));
	}

	private static void changeFavourites(HttpExchange exchange, JSONObject data, JSONObject user, String path, int id) throws IOException, JSONException {
		JSONObject content = content(data, id);
		boolean add = path.endsWith("/add");
		if (user == null) {
			error(exchange, 401, "session is not valid");
		} else if (content == null || (content.getInt("kind") == 1) != path.startsWith("video/")) {
			error(exchange, 404, "no such content");
		} else if (favourites(user).contains(id) == add) {
			error(exchange, add ? 308 : 309, add ? "already in favourites" : "not in favourites");
		} else {
			if (add) {
				favourites(user).add(id);
			} else {
				favourites(user).remove(Integer.valueOf(id));
				// a compilation takes its episodes along
				for (JSONObject episode : list(data.getJSONArray("episodes"))) {
					if (episode.getInt("compilation") == id) favourites(user).remove(Integer.valueOf(episode.getInt("id")));
				}
			}
			StubServer.sendJson(exchange, new JSONObject().put("ok", 1));
		}
	}

	static void error(HttpExchange exchange, int code, String text) throws IOException, JSONException {
		StubServer.sendJson(exchange, new JSONObject().put("error", text).put("error_code", code));
	}

	static List<Integer> favourites(JSONObject user) throws JSONException {
		List<Integer> empty = new CopyOnWriteArrayList<Integer>();
		List<Integer> favourites = FAVOURITES.putIfAbsent(user.getInt("id"), empty);
		return favourites == null ? empty : favourites;
	}

	/** The videos and compilations, each compilation with its seasons, seasons_count, seasons_content_total and total_contents. */
	static List<JSONObject> contents(JSONObject data) throws JSONException {
		List<JSONObject> contents = list(data.getJSONArray("contents"));
		for (JSONObject compilation : contents) {
			if (compilation.getInt("kind") != 2) continue;
			Map<Integer, Integer> totals = new TreeMap<Integer, Integer>();
			int count = 0;
			for (JSONObject episode : list(data.getJSONArray("episodes"))) {
				if (episode.getInt("compilation") != compilation.getInt("id")) continue;
				count++;
				if (episode.has("season")) totals.merge(episode.getInt("season"), 1, Integer::sum);
			}
			JSONObject seasonTotals = new JSONObject();
			for (Map.Entry<Integer, Integer> total : totals.entrySet()) {
				seasonTotals.put(String.valueOf(total.getKey()), total.getValue());
			}
			compilation.put("seasons", new JSONArray(totals.keySet())).put("seasons_count", totals.size())
					.put("seasons_content_total", seasonTotals).put("total_contents", count);
		}
		return contents;
	}

	/** The video, compilation or episode of this id (an episode with its compilation_title), or null. */
	static JSONObject content(JSONObject data, int id) throws JSONException {
		List<JSONObject> contents = contents(data);
		JSONObject content = find(contents, id);
		if (content == null) {
			content = find(list(data.getJSONArray("episodes")), id);
			if (content != null) content.put("compilation_title", find(contents, content.getInt("compilation")).getString("title"));
		}
		return content;
	}

	/** The contents of a collection, in its order, of the paid type. */
	private static List<JSONObject> collection(JSONObject data, JSONObject collection, String paidType) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray ids = collection.getJSONArray("contents");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject content = content(data, ids.getInt(i));
			if (matches(content, "content_paid_type", paidType)) result.add(content);
		}
		return result;
	}

	/** A compilation's episodes of the season (0: of all) and paid type, by season and episode; with favourites, only those, or all when the compilation is one. */
	private static List<JSONObject> episodes(JSONObject data, int compilation, int season, String paidType, List<Integer> favourites) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject episode : list(data.getJSONArray("episodes"))) {
			if (episode.getInt("compilation") == compilation && (season == 0 || episode.optInt("season") == season) && matches(episode, "content_paid_type", paidType)
					&& (favourites == null || favourites.contains(compilation) || favourites.contains(episode.getInt("id")))) {
				result.add(episode.put("is_favorite", favourites != null));
			}
		}
		Collections.sort(result, (a, b) -> a.optInt("season") != b.optInt("season") ? a.optInt("season") - b.optInt("season") : a.optInt("episode") - b.optInt("episode"));
		return result;
	}

	/** Whether the item's key, a value or an array of values, holds the value; a null or empty value lets all pass. */
	static boolean matches(JSONObject item, String key, String value) {
		if (value == null || value.isEmpty()) return true;
		JSONArray values = item.optJSONArray(key);
		if (values == null) return value.equals(item.optString(key));
		for (int i = 0; i < values.length(); i++) {
			if (value.equals(values.opt(i).toString())) return true;
		}
		return false;
	}

	/** Items from..to, both inclusive, of those there are. */
	static List<JSONObject> window(List<JSONObject> items, int from, int to) {
		return from >= items.size() || from > to ? new ArrayList<JSONObject>() : items.subList(from, Math.min(to + 1, items.size()));
	}

	static JSONObject find(List<JSONObject> items, int id) {
		for (JSONObject item : items) {
			if (item.optInt("id") == id) return item;
		}
		return null;
	}

	static List<JSONObject> list(JSONArray array) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	static int number(String value, int fallback) {
		return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
	}
}
