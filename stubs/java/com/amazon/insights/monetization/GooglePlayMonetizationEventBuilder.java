/*
 * A stand-in for the Amazon Insights purchase event builder (see com.amazon.insights.AmazonInsights),
 * used by ru.valvonex.framework.model.GAHelper: builds a "Purchase" event from the given values.
 */
package com.amazon.insights.monetization;

import com.amazon.insights.Event;
import com.amazon.insights.EventClient;

public class GooglePlayMonetizationEventBuilder {

	private final Event mEvent;

	private GooglePlayMonetizationEventBuilder(EventClient client) {
		mEvent = client.createEvent("Purchase");
	}

	public static GooglePlayMonetizationEventBuilder create(EventClient client) {
		return new GooglePlayMonetizationEventBuilder(client);
	}

	public GooglePlayMonetizationEventBuilder withProductId(String productId) {
		mEvent.withAttribute("ProductId", productId);
		return this;
	}

	public GooglePlayMonetizationEventBuilder withFormattedItemPrice(String price) {
		mEvent.withAttribute("ItemPrice", price);
		return this;
	}

	public GooglePlayMonetizationEventBuilder withQuantity(Integer quantity) {
		mEvent.withMetric("Quantity", quantity);
		return this;
	}

	public GooglePlayMonetizationEventBuilder withTransactionId(String transactionId) {
		mEvent.withAttribute("TransactionId", transactionId);
		return this;
	}

	public Event build() {
		return mEvent;
	}
}
