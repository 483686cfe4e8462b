/*
 * Stand-in for the recommendation service, http://www.video-portal.example/mobileapi/gravity/
 * (RecommendationHelper), part of StubServer. It knows the visitor by the gr_reco cookie, issuing one when the
 * request has none. get/recommendation/ answers {"recommendationId", "content"}: the videos and compilations of
 * stubs/data/kids.json that share a genre with CurrentB2bItemId (content_<id> or compilation_<id>; without it,
 * all), most viewed first, up to numberLimit. event answers ok.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class Recommendations implements StubServer.Handler {

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		Matcher known = Pattern.compile("gr_reco=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
		String visitor = known.find() ? known.group(1) : UUID.randomUUID().toString();
		exchange.getResponseHeaders().set("Set-Cookie", "gr_reco=" + visitor + "; Path=/");
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/mobileapi/gravity/event")) {
			StubServer.sendJson(exchange, new JSONObject().put("result", "ok"));
			return;
		}
		if (!path.equals("/mobileapi/gravity/get/recommendation/")) {
			StubServer.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> q = StubServer.query(exchange);
		JSONObject data = StubServer.data("kids.json");
		String item = q.getOrDefault("CurrentB2bItemId", "");
		JSONObject current = item.isEmpty() ? null : KidsCatalogue.content(data, Integer.parseInt(item.replaceFirst("^\\D+", "")));
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject content : KidsCatalogue.contents(data)) {
			if (current == null || content.getInt("id") != current.getInt("id") && shares(content, current)) {
				result.add(content);
			}
		}
		Collections.sort(result, (a, b) -> b.optInt("views") - a.optInt("views"));
		result = KidsCatalogue.window(result, 0, KidsCatalogue.number(q.get("numberLimit"), 12) - 1);
		StubServer.sendJson(exchange, new JSONObject().put("recommendationId", q.get("scenarioId") + "_" + item + "_" + visitor).put("content", new JSONArray(result)));
	}

	private static boolean shares(JSONObject content, JSONObject current) {
		JSONArray genres = content.optJSONArray("genres");
		for (int i = 0; genres != null && i < genres.length(); i++) {
			if (KidsCatalogue.matches(current, "genres", genres.opt(i).toString())) return true;
		}
		return false;
	}
}
