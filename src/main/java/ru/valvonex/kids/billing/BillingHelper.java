/*
 * Starts subscription purchases for an activity and reports the outcome to an OnPurchaseListener.
 * Whether a purchase goes through depends on one static flag shared by all instances. While the
 * flag is false, purchaseProduct fails at once. While it is true, purchaseProduct builds an order
 * JSON for the product and hands it, with the listener, to PurchaseActivator, which reports the
 * result. setup, destroy and handleActivityResult do no work, so callers may call them in any
 * order.
 */
package ru.valvonex.kids.billing;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.client.billingUtils.Purchase;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.value.Product;

/**
 * A stand-in for the store side of billing (the store's in-app billing service can't be had here):
 * every purchase is answered unpaid, through OnPurchaseListener.onPurchaseFailed. Only a test's own
 * call to setStoreAnswersPaid(true) makes the store accept a purchase; the purchase is then handed
 * to PurchaseActivator, whose check with the product's server (BillingRequester) stays in force.
 */
public class BillingHelper {

    public interface OnPurchaseListener {
        void onSubscriptionPurchased();

        void onPurchaseFailed(String message);
    }

    /**
     * Static, so one setStoreAnswersPaid call affects every BillingHelper until it is changed
     * again; false by default.
     */
    private static boolean sStoreAnswersPaid;

    private final Activity mActivity;

    public BillingHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * For tests only.
     */
    public static void setStoreAnswersPaid(boolean paid) {
        sStoreAnswersPaid = paid;
    }

    public void setup() {
    }

    public void destroy() {
    }

    /**
     * The store answers without an activity result, so none is handled here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void purchaseProduct(Product product, OnPurchaseListener listener) {
        if (!sStoreAnswersPaid) {
            // Answered synchronously, before purchaseProduct returns.
            listener.onPurchaseFailed("Store: not paid");
            return;
        }
        try {
            // The order carries the app's package, the product's identifier and the current time
            // in milliseconds.
            final JSONObject order = new JSONObject();
            order.put("packageName", mActivity.getPackageName());
            order.put("productId", product.product_identifier);
            order.put("purchaseTime", System.currentTimeMillis());
            order.put("purchaseState", 0);
            PurchaseActivator.getInstance().enableActivator(mActivity, new Purchase(order.toString(), ""), listener);
        } catch (JSONException e) {
            L.billing(e);
            listener.onPurchaseFailed(e.getMessage());
        }
    }
}
