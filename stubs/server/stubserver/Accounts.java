/*
 * Stand-in for the accounts API of http(s)://www.streaming.example/mobileapi/, part of
 * StubServer: the app version, login by email and password (the users of stubs/data/kids.json), the user's
 * details, device (Verimatrix) login and registration, account merges, balance, watch history and support
 * reports. Login and registration issue the sessions that every other family checks here; sign-in through social
 * networks always refuses. Errors are {"error": text, "error_code": n}, 401 for a session that is not valid.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Accounts implements StubServer.Handler {

	/** User id per session issued. */
	private static final Map<String, Integer> SESSIONS = new ConcurrentHashMap<String, Integer>();
	/** The users registered by device, per Verimatrix device id. */
	private static final Map<String, JSONObject> DEVICES = new ConcurrentHashMap<String, JSONObject>();

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath().substring("/mobileapi/".length());
		// the watch history's body is JSON, not a form
		Map<String, String> q = path.equals("watchhistory") ? StubServer.query(exchange) : StubServer.params(exchange);
		JSONObject data = StubServer.data("kids.json");
		JSONObject user = user(q.get("session"));
		switch (path) {
		case "appversioninfo/":
			JSONObject version = data.getJSONObject("app_version");
			StubServer.sendJson(exchange, version.put("critical_update", KidsCatalogue.number(q.get("app_version"), 0) < version.getInt("min_version_id")));
			return;
		case "login/":
			for (JSONObject candidate : KidsCatalogue.list(data.getJSONArray("users"))) {
				if (candidate.getString("email").equalsIgnoreCase(q.getOrDefault("email", "").trim()) && candidate.getString("password").equals(q.get("password"))) {
					StubServer.sendJson(exchange, new JSONObject().put("user", details(candidate).put("session", open(candidate))));
					return;
				}
			}
			KidsCatalogue.error(exchange, 403, "wrong email or password");
			return;
		case "user/login/facebook/":
		case "user/login/vkontakte/":
		case "user/login/twitter/":
			KidsCatalogue.error(exchange, 403, "sign-in through social networks is not available");
			return;
		case "user/login/verimatrix/":
			JSONObject device = DEVICES.get(q.getOrDefault("verimatrix", ""));
			if (device == null) {
				KidsCatalogue.error(exchange, 404, "device is not registered");
			} else {
				StubServer.sendJson(exchange, new JSONObject().put("user", details(device).put("session", open(device))));
			}
			return;
		case "user/register/verimatrix":
			String deviceId = q.getOrDefault("verimatrix", "");
			if (deviceId.isEmpty()) {
				KidsCatalogue.error(exchange, 400, "no device id");
				return;
			}
			synchronized (DEVICES) {
				if (!DEVICES.containsKey(deviceId)) DEVICES.put(deviceId, new JSONObject().put("id", 5001 + DEVICES.size()).put("verimatrix", deviceId));
			}
			StubServer.sendJson(exchange, new JSONObject().put("session", open(DEVICES.get(deviceId))));
			return;
		case "user/merge":
		case "user/merge/verimatrix":
			JSONObject right = user(q.get("rightsession"));
			if (user != null && right != null) {
				// into the account that stays: the new login's (rightsession) after a login, the login's over the device's
				boolean toRight = path.equals("user/merge");
				move(toRight ? user : right, toRight ? right : user);
			}
			if (path.equals("user/merge")) {
				StubServer.sendJson(exchange, new JSONArray().put(new JSONObject().put("merge", new JSONObject().put("status", user != null && right != null ? "confirm" : "error"))));
			} else if (user != null && right != null) {
				StubServer.sendJson(exchange, new JSONObject().put("message", "accounts are merged"));
			} else {
				KidsCatalogue.error(exchange, 401, "session is not valid");
			}
			return;
		case "support/":
			if (q.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && q.getOrDefault("body", "").trim().length() > 0) {
				StubServer.sendJson(exchange, new JSONObject().put("result", "ok"));
			} else {
				KidsCatalogue.error(exchange, 400, "an email and a text are needed");
			}
			return;
		default:
			break;
		}
		// the rest is the user's own
		if (user == null) {
			KidsCatalogue.error(exchange, 401, "session is not valid");
		} else if (path.equals("user/info/") && exchange.getRequestMethod().equals("GET")) {
			StubServer.sendJson(exchange, new JSONObject().put("details", details(user)));
		} else if (path.equals("user/info/") || path.equals("watchhistory")) {
			StubServer.sendJson(exchange, new JSONObject().put("result", "ok"));
		} else if (path.equals("account/info/balance/")) {
			StubServer.sendJson(exchange, new JSONObject().put("result", new JSONObject().put("balance", user.optDouble("basic", 0))));
		} else {
			StubServer.send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** The user whose session this is, or null for none, "null" or one never issued. */
	static JSONObject user(String session) throws IOException, JSONException {
		Integer id = session == null ? null : SESSIONS.get(session);
		if (id == null) return null;
		JSONObject user = KidsCatalogue.find(KidsCatalogue.list(StubServer.data("kids.json").getJSONArray("users")), id);
		for (JSONObject device : DEVICES.values()) {
			if (device.getInt("id") == id) user = device;
		}
		return user;
	}

	/** Forgets the sessions, the device users and all favourites. */
	static void forget() {
		SESSIONS.clear();
		DEVICES.clear();
		KidsCatalogue.FAVOURITES.clear();
	}

	private static String open(JSONObject user) throws JSONException {
		String session = UUID.randomUUID().toString().replace("-", "");
		SESSIONS.put(session, user.getInt("id"));
		return session;
	}

	private static JSONObject details(JSONObject user) throws JSONException {
		JSONObject details = new JSONObject(user.toString());
		details.remove("password");
		return details;
	}

	/** Moves the favourites of one user to another. */
	private static void move(JSONObject from, JSONObject to) throws JSONException {
		if (from.getInt("id") == to.getInt("id")) return;
		for (int favourite : KidsCatalogue.favourites(from)) {
			if (!KidsCatalogue.favourites(to).contains(favourite)) KidsCatalogue.favourites(to).add(favourite);
		}
		KidsCatalogue.favourites(from).clear();
	}
}
