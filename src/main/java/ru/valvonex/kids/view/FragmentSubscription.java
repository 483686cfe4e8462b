/*
 * A base for fragments that sell a subscription: it passes purchase requests to the host activity
 * and shares a click listener that opens the subscription promo screen with a null argument
 * bundle.
 */
package ru.valvonex.kids.view;

import android.view.View;

import ru.valvonex.framework.view.BaseFragment;
import ru.valvonex.kids.billing.BillingHelper;

public abstract class FragmentSubscription extends BaseFragment {

    public View.OnClickListener mBearDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSubscriptionPromo();
        }
    };

    public void buySubscription() {
        getActivity().buySubscription();
    }

    public void buySubscription(BillingHelper.OnPurchaseListener listener) {
        getActivity().buySubscription(listener);
    }

    public void openSubscriptionPromo() {
        showFragmentTwo(null, MainActivity.FRAGMENT_SUBSCRIPTION_PROMO);
    }
}
