/*
 * Abstract base for values that carry a recommendation id and a scenario id. The JSON constructor
 * reads only recommendationId, while the parcel carries both as two strings, read and written in
 * the same order.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public abstract class RecomendationInfo extends GrandValue{
    @Value(key = RECOMENDATION_ID)
    public String recommendationId;

    /**
     * No key is given and the JSON constructor does not read it, so it is set only from a parcel
     * or by code that assigns it.
     */
    @Value
    public String scenarioId;

    public static final String RECOMENDATION_ID = "recommendationId";
    public static final String CONTENT = "content";

    public RecomendationInfo() {}

    public RecomendationInfo(String recomendationId) {
        this.recommendationId = recomendationId;
    }

    public RecomendationInfo(JSONObject from) {
        super();
        final JSONObject jsObject = from;
        this.recommendationId = jsonOptString(jsObject, RECOMENDATION_ID);
    }

    public RecomendationInfo(Parcel source) {
        super();
        recommendationId = source.readString();
        scenarioId = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(this.recommendationId);
        dest.writeString(this.scenarioId);
    }
}
