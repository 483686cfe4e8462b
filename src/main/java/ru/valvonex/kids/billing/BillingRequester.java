/*
 * Builds the three billing requests on Requester's base URL: the user's subscription options, the
 * product list, and purchase verification. Each method starts a RequestBuilder tied to
 * Requester.instance, adds its parameters, and lets BaseRequester do the transfer and parsing.
 * Failures reach the caller as IOException or JSONException.
 */
package ru.valvonex.kids.billing;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.BaseRequester;
import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.RequestBuilder;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.value.FvodOptions;
import ru.valvonex.kids.model.value.Product;

/**
 * Asks the product's own server about the subscription, with the common parameters of Requester.
 */
public class BillingRequester {

    public static final String URL_SUBSCRIPTION_OPTIONS = Requester.BASE_URL_S + "billing/subscription/options/";
    public static final String URL_PRODUCTS = Requester.BASE_URL_S + "billing/products/";
    public static final String URL_PURCHASE_VERIFY = Requester.BASE_URL_S + "billing/purchase/verify/";

    /**
     * Key of the server's yes/no answer in the verify reply.
     */
    private static final String RESULT = "result";

    /**
     * The subscription of the existing user (see requestFvodOptions(User)).
     */
    public static FvodOptions requestFvodOptions() throws IOException, JSONException {
        // The overload reads user.session directly, so an existing user is needed here.
        return requestFvodOptions(UserController.getInstance().getExistUser());
    }

    /**
     * The user's subscription; FvodController.isActive tells whether it still runs.
     */
    public static FvodOptions requestFvodOptions(User user) throws IOException, JSONException {
        final RequestBuilder params = new RequestBuilder(true, Requester.instance);
        params.putParametr(BaseRequester.PARAM_SESSION, user.session);
        final JSONObject json = BaseRequester.requestObject(URL_SUBSCRIPTION_OPTIONS, params);
        // GrandValue maps the answer object onto FvodOptions.
        return GrandValue.createFromJson(json, FvodOptions.class);
    }

    /**
     * The subscription products on sale; the first one is the one bought.
     */
    public static Product[] getProducts() throws IOException, JSONException {
        final RequestBuilder params = new RequestBuilder(true, Requester.instance);
        // The answer array is turned into Product values through Product.CREATOR.
        return BaseRequester.requestArray(URL_PRODUCTS, params, Product.CREATOR);
    }

    /**
     * Hands a store purchase (its signed order JSON and signature) to the server for the existing
     * user; true when the store confirms the subscription.
     */
    public static boolean purchaseStateChanged(String signedJson, String signature) throws IOException, JSONException {
        final User user = UserController.getInstance().getExistUser();
        final RequestBuilder params = new RequestBuilder(true, Requester.instance);
        // With no existing user, the session parameter is sent as null.
        params.putParametr(BaseRequester.PARAM_SESSION, user == null ? null : user.session);
        params.putParametr("signed_data", signedJson);
        params.putParametr("signature", signature);
        // requestPost returns the raw body, which is parsed here; a body that is not a JSON object
        // throws JSONException.
        final JSONObject json = new JSONObject(BaseRequester.requestPost(URL_PURCHASE_VERIFY, params));
        // checkSession inspects the answer before the result is read.
        BaseRequester.checkSession(json);
        // A missing result key counts as false.
        return json.optBoolean(RESULT, false);
    }
}
