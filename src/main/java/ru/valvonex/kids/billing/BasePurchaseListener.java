/*
 * Implements BillingHelper.OnPurchaseListener with the catalogue's default reactions, holding the
 * activity that owns the toast and the dialog.
 */
package ru.valvonex.kids.billing;

import android.app.Activity;
import android.widget.Toast;

import ru.valvonex.child.R;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.view.DialogError;

/**
 * The default outcome of buying the subscription, as the catalogue shows it: a purchase reloads the
 * subscription state (view message 1101 follows) and says so, a failure is logged and shown.
 * Subclasses add their own steps and call these.
 */
public class BasePurchaseListener implements BillingHelper.OnPurchaseListener {

    /**
     * The activity the toast and the error dialog are shown over.
     */
    private final Activity mActivity;

    public BasePurchaseListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onSubscriptionPurchased() {
        // The subscription state is requested again before the toast, so the screens update from
        // the server's answer.
        FvodController.getInstance().requestUpdate();
        Toast.makeText(mActivity, R.string.subscription_purchase_succeed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchaseFailed(String message) {
        // The store's message only goes to the log; the user sees fixed strings.
        L.billing("Purchase failed: ", message);
        DialogError dialogError = new DialogError(mActivity);
        dialogError.setTitle(R.string.dialog_error);
        dialogError.setMessage(R.string.subscription_purchase_error);
        dialogError.setButtonOkText(R.string.dialog_button_ok);
        dialogError.show();
    }
}
