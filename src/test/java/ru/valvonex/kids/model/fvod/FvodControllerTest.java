/*
 * Checks that subscription data given to one FvodController survives into a fresh instance. The
 * test stores options ending far in the future plus one product, builds a second controller, and
 * reads the end time, price and active state back from it. Clearing through that second instance
 * leaves a third instance inactive, so clearing reaches the same stored copy.
 */
package ru.valvonex.kids.model.fvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.kids.model.value.FvodOptions;
import ru.valvonex.kids.model.value.Product;

@RunWith(RobolectricTestRunner.class)
public class FvodControllerTest {

	/** The subscription and its product are kept in the preferences and read back, whole, on the next start. */
	@Test
	public void storedSubscriptionComesBackAsItWas() throws Exception {
		FvodData data = new FvodData();
		data.options = GrandValue.createFromJson(new JSONObject("{\"from\":\"2020-01-01 00:00:00\",\"to\":\"2099-12-31 23:59:59\",\"title\":\"Подписка\"}"), FvodOptions.class);
		data.products = new Product[] {new Product(new JSONObject("{\"product_identifier\":\"kids.month\",\"title\":\"Месяц\",\"product_price\":149.9}"))};
		new FvodController().setFvodData(data);

		FvodController restarted = new FvodController();
		assertEquals(data.options.to, restarted.getFvodOptions().to);
		assertEquals(149.9f, restarted.getProductPrice(), 0);
		assertTrue(restarted.isFvodActive());

		restarted.clearFvodData();
		assertFalse(new FvodController().isFvodActive());
	}
}
