/*
 * Stand-in for the services that only take reports, part of StubServer: the playback logger
 * (http://api.logger.example/logger/...), the TNS and ad pixels and the speed test
 * (http://speedtest.example/speedtest/files/f100k|f150k|f200k). Each answers 200, and StubServer counts what
 * reached it; a speed test file is that many kilobytes, sent with its Content-Length.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

final class Beacons implements StubServer.Handler {

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		exchange.getRequestBody().readAllBytes();
		String kilobytes = exchange.getRequestURI().getPath().replaceFirst("^/speedtest/files/f(\\d+)k$", "$1");
		StubServer.send(exchange, 200, "text/plain", kilobytes.matches("\\d+") ? new byte[Integer.parseInt(kilobytes) * 1024] : "ok".getBytes());
	}
}
