/*
 * A stand-in for an Amazon Insights event (see AmazonInsights), used by GAHelper: a type with
 * attributes and metrics.
 */
package com.amazon.insights;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {

	private final String mType;
	private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

	Event(String type) {
		mType = type;
	}

	public Event withAttribute(String name, String value) {
		mValues.put(name, value);
		return this;
	}

	public Event withMetric(String name, Number value) {
		mValues.put(name, value);
		return this;
	}

	@Override
	public String toString() {
		return mType + " " + mValues;
	}
}
