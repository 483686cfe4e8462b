/*
 * Immutable pair of the signed order JSON and its signature. toJson and the JSONObject constructor
 * carry it through two fixed keys, so storing and restoring give back the same strings.
 */
package ru.valvonex.client.billingUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase: the order JSON as the store signed it, and its signature.
 */
public class Purchase {
    private static final String ORIGINAL_JSON = "original_json";
    private static final String SIGNATURE = "signature";

    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String originalJson, String signature) {
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    /**
     * Reads the form that toJson writes.
     */
    public Purchase(JSONObject json) throws JSONException {
        // getString throws JSONException when either key is missing, so no half-built purchase is
        // created.
        this(json.getString(ORIGINAL_JSON), json.getString(SIGNATURE));
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(ORIGINAL_JSON, mOriginalJson);
        json.put(SIGNATURE, mSignature);
        return json;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
