/*
 * Activity base that gives hosted views and fragments a BillingHelper, which lives from onCreate
 * to onDestroy. Activity results are passed to the helper so the purchase flows it starts can
 * finish. buySubscription buys the product from FvodController through the helper.
 */
package ru.valvonex.framework.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ru.valvonex.kids.billing.BasePurchaseListener;
import ru.valvonex.kids.billing.BillingHelper;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.model.value.Product;

/**
 * Универсальная активити для работы с покупками.
 * Созданные View и Fragment в своем коде смогут использовать
 * BillingHelper и покупки
 *
 */
public class BillingSupportFragmentActivity extends FragmentActivity {

    private BillingHelper mBillingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBillingHelper = new BillingHelper(this);
        // Setup runs once per activity instance; getBillingHelper returns null before onCreate.
        mBillingHelper.setup();
    }

    public BillingHelper getBillingHelper() {
        return mBillingHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingHelper.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBillingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void buySubscription() {
        // Uses a default listener bound to this activity.
        buySubscription(new BasePurchaseListener(this));
    }

    public void buySubscription(BillingHelper.OnPurchaseListener listener) {
        if(listener != null) {
            final Product fvodProduct = FvodController.getInstance().getFvodProduct();
            if (fvodProduct == null) {
                // A missing product is reported through the listener instead of starting a
                // purchase.
                listener.onPurchaseFailed("Error buying subscription. Product is null");
            } else {
                getBillingHelper().purchaseProduct(fvodProduct, listener);
            }
        }else{
            // A null listener is rejected with a RuntimeException before any product lookup.
            throw new RuntimeException("Purchase listener must be not null");
        }
    }

}
