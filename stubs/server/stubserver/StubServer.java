/*
 * Stand-in server for the remote services that the code calls by fixed URLs, used by the tests and
 * the start command. It listens on 127.0.0.1, port 80 (HTTP) and port 443 (HTTPS, with the self-signed
 * certificate of keystore.p12 beside this folder); stubs/hosts points the code's host names here. Each request
 * is counted, then routed by its Host header and path to the class of its API family (ROUTES); any other path
 * is a file of stubs/data, an image at any "/<W>x<H>/" size suffix too, the clip under a video's name (clip-<id>.mp4).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

	/** Answers the requests of one API family. */
	interface Handler {
		void handle(HttpExchange exchange) throws Exception;
	}

	/** Paths are relative to the checkout root, the working directory of the tests and the start. */
	static final File DATA = new File("stubs/data");
	private static final File KEYSTORE = new File("stubs/server/keystore.p12");
	private static final char[] PASSWORD = "stubpass".toCharArray();

	/** Host plus path prefix, and the family that answers there; the first match wins. A new family adds a line. */
	private static final Map<String, Handler> ROUTES = new LinkedHashMap<String, Handler>();
	static {
		ROUTES.put("www.kids-video.example/mobileapi/", new ChildCatalogue());
		ROUTES.put("api.adserver.example/api/json/", new AdServer());
		ROUTES.put("api.logger.example/logger/", new Beacons());
		ROUTES.put("banner.adserver.example/", new Beacons());
		ROUTES.put("www.tns-counter.ru/", new Beacons());
		ROUTES.put("speedtest.example/speedtest/files/", new Beacons());
		ROUTES.put("www.video.example/mobileapi/billing/", new Billing());
		ROUTES.put("www.video.example/mobileapi/", new KidsCatalogue());
		ROUTES.put("www.streaming.example/mobileapi/collection", new KidsCatalogue());
		ROUTES.put("www.streaming.example/mobileapi/", new Accounts());
		ROUTES.put("www.video-portal.example/mobileapi/gravity/", new Recommendations());
		ROUTES.put("api.media-api.example/api/json/", new JsonRpc());
		ROUTES.put("api.videoservice.example/api/json/", new JsonRpc());
		ROUTES.put("special.videoservice.example/", new Vast());
		ROUTES.put("logger.videoservice.example/", new StatLoggers());
		ROUTES.put("api.statsprovider.example/", new StatLoggers());
		ROUTES.put("oauth.vk.com/authorize", new SocialSignIn());
		ROUTES.put("m.facebook.com/", new SocialSignIn());
	}

	/** Requests per host plus path, since the start or the last reset. */
	private static final Map<String, Integer> HITS = new ConcurrentHashMap<String, Integer>();
	/** Host plus path prefixes that a test has made fail, until the next reset. */
	private static final Set<String> FAILING = ConcurrentHashMap.newKeySet();
	private static boolean started;
	/** Whether billing answers paid: set by a test's own call only, never by a start. */
	private static volatile boolean paid;

	/**
	 * Robolectric loads test classes anew in each of its sandboxes, yet the JVM has one server: inside a sandbox,
	 * each public call is handed on to the copy of this class that the JVM's own class loader holds.
	 */
	private static final boolean SANDBOXED = StubServer.class.getClassLoader() != ClassLoader.getSystemClassLoader();

	private StubServer() {}

	/** Starts both listeners once; later calls do nothing. */
	public static synchronized void start() {
		if (SANDBOXED) {
			onJvmCopy("start");
			return;
		}
		if (started) return;
		try {
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
				server.createContext("/", StubServer::serve);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("the stand-in server cannot start", e);
		}
		started = true;
	}

	/** Forgets the hits counted so far, the sessions and favourites, and a paid state, for the next test. */
	public static void reset() {
		if (SANDBOXED) {
			onJvmCopy("reset");
			return;
		}
		HITS.clear();
		FAILING.clear();
		Accounts.forget();
		paid = false;
	}

	/** Until the next reset, requests to host at a path that starts with pathPrefix answer 503: for a test's error path. */
	public static void fail(String host, String pathPrefix) {
		if (SANDBOXED) {
			onJvmCopy("fail", host, pathPrefix);
			return;
		}
		FAILING.add(host + pathPrefix);
	}

	/** For a test only: billing answers paid (an active subscription) or, as always otherwise, unpaid. */
	public static void setPaid(boolean value) {
		if (SANDBOXED) {
			onJvmCopy("setPaid", value);
			return;
		}
		paid = value;
	}

	static boolean paid() {
		return paid;
	}

	/** Counts a hit that is not a path of its own, such as a JSON-RPC method, under host plus "/" plus name. */
	static void count(String host, String name) {
		HITS.merge(host + "/" + name, 1, Integer::sum);
	}

	/** How many requests reached host at a path that starts with pathPrefix (which starts with "/"). */
	public static int hits(String host, String pathPrefix) {
		if (SANDBOXED) return (Integer) onJvmCopy("hits", host, pathPrefix);
		int count = 0;
		for (Map.Entry<String, Integer> hit : HITS.entrySet()) {
			if (hit.getKey().startsWith(host + pathPrefix)) count += hit.getValue();
		}
		return count;
	}

	private static Object onJvmCopy(String method, Object... args) {
		try {
			for (Method copy : ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName()).getMethods()) {
				if (copy.getName().equals(method)) return copy.invoke(null, args);
			}
			throw new NoSuchMethodException(method);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		String path = exchange.getRequestURI().getPath();
		HITS.merge(host + path, 1, Integer::sum);
		try {
			for (String failing : FAILING) {
				if ((host + path).startsWith(failing)) {
					send(exchange, 503, "text/plain", new byte[0]);
					return;
				}
			}
			for (Map.Entry<String, Handler> route : ROUTES.entrySet()) {
				if ((host + path).startsWith(route.getKey())) {
					route.getValue().handle(exchange);
					return;
				}
			}
			File file = new File(DATA, path.replaceFirst("/\\d+x\\d+/?$", "").replaceFirst("^/clip-\\d+\\.mp4$", "/clip.mp4"));
			if (file.isFile()) {
				send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The request's query parameters, decoded. */
	static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return params;
	}

	/** The query parameters with those of a form body, decoded. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = query(exchange);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length > 1) params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
		}
		return params;
	}

	/** A JSON file of stubs/data, read anew at each call. */
	static JSONObject data(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
	}

	/** Sends the whole answer with its Content-Length, and ends the exchange. */
	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static void sendJson(HttpExchange exchange, Object json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}
}
