package ru.valvonex.kids.billing;

import android.app.Activity;

import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.fvod.FvodController;

/**
 * The default outcome of buying the subscription: a purchase reloads the subscription state
 * (view message 1101 follows), a failure is logged. Subclasses add their own steps and call these.
 */
public class BasePurchaseListener implements BillingHelper.OnPurchaseListener {

    public BasePurchaseListener(Activity activity) {
    }

    @Override
    public void onSubscriptionPurchased() {
        FvodController.getInstance().requestUpdate();
    }

    @Override
    public void onPurchaseFailed(String message) {
        L.billing("Purchase failed: ", message);
    }
}
