/*
 * Stand-in for billing on the product's own server, https://www.video.example/mobileapi/billing/ (the
 * contract of kids.billing.BillingRequester), part of StubServer. subscription/options/ answers the
 * subscription of the first product of stubs/data/kids.json as FvodOptions: always unpaid, its last period over
 * (to in the past); only a test's own StubServer.setPaid(true) makes a valid session's period run now.
 * products/ answers the products. purchase/verify/ (BillingRequester.purchaseStateChanged) can't check the store's
 * signature: for a valid session it confirms a purchase only while a test's own setPaid(true) holds, never by itself.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class Billing implements StubServer.Handler {

	private static final long DAY = 24L * 60 * 60 * 1000;

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		JSONArray products = StubServer.data("kids.json").getJSONArray("products");
		switch (exchange.getRequestURI().getPath()) {
		case "/mobileapi/billing/subscription/options/":
			JSONObject product = products.getJSONObject(0);
			JSONObject subscription = product.getJSONArray("product_list").getJSONObject(0);
			long period = subscription.getInt("duration_in_days") * DAY;
			boolean paid = StubServer.paid() && Accounts.user(StubServer.query(exchange).get("session")) != null;
			long to = paid ? System.currentTimeMillis() + period - DAY : System.currentTimeMillis() - DAY;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
			StubServer.sendJson(exchange, new JSONObject().put("from", format.format(new Date(to - period))).put("to", format.format(new Date(to)))
					.put("title", product.getString("title")).put("remote_id", product.getInt("subscription_id")).put("type", subscription.getString("product_type")));
			return;
		case "/mobileapi/billing/purchase/verify/":
			if (Accounts.user(StubServer.params(exchange).get("session")) == null) {
				KidsCatalogue.error(exchange, 401, "session is not valid");
			} else {
				StubServer.sendJson(exchange, new JSONObject().put("result", StubServer.paid()));
			}
			return;
		case "/mobileapi/billing/products/":
			StubServer.sendJson(exchange, products);
			return;
		default:
			StubServer.send(exchange, 404, "text/plain", new byte[0]);
		}
	}
}
