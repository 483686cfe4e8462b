/*
 * Stand-in for the statistics loggers, http://logger.videoservice.example/logger/ and
 * http://api.statsprovider.example/logger/ (ExtStatisticMethods), part of StubServer: each
 * report is answered 200 and counted under its path (StubServer.hits).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

final class StatLoggers implements StubServer.Handler {

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		StubServer.send(exchange, exchange.getRequestURI().getPath().startsWith("/logger/") ? 200 : 404, "text/plain", new byte[0]);
	}
}
