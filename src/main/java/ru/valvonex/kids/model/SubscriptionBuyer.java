/*
 * Click handler that records an analytics subscription event chosen by the buy type it was built
 * with, then asks the listener to start the purchase.
 */
package ru.valvonex.kids.model;

import android.view.View;

public class SubscriptionBuyer implements View.OnClickListener {
    public interface OnSubscriptionBuyListener {
        public void buySubscription();
    }

    public enum BuyType {
        ADVERTISEMENT,
        NO_SUBSCRIPTION,
        FULL_QUEUE,
    }

    private final OnSubscriptionBuyListener mListener;
    private final BuyType mBuyType;

    public SubscriptionBuyer(final OnSubscriptionBuyListener listener, final BuyType buyType) {
        mListener = listener;
        mBuyType = buyType;
    }

    @Override
    public void onClick(final View v) {
        // Each buy type maps to its own tracked event. The listener is called after the switch in
        // every case.
        switch (mBuyType) {
            case ADVERTISEMENT:
                GAHelperKids.trackSubscriptionEvent(GAHelperKids.Event.buy_ad_sub);
                break;
            case NO_SUBSCRIPTION:
                GAHelperKids.trackSubscriptionEvent(GAHelperKids.Event.trytodownload);
                break;
            case FULL_QUEUE:
                GAHelperKids.trackSubscriptionEvent(GAHelperKids.Event.buy_fav_sub);
                break;
        }

        mListener.buySubscription();
    }
}
