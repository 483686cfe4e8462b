/*
 * Purchase dialog that adds a cost line to the base dialog. setSubscirptionCost must be called
 * before creation. onCreate then puts the cost into a string resource and shows it, and leaves the
 * cost view untouched when no cost was set.
 */
package ru.valvonex.kids.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import ru.valvonex.child.R;

public class DialogBuySubscription extends BaseDialog {

    protected String mSubscriptionConst;

    public DialogBuySubscription(Context context) {
        super(context, R.layout.dialog_buy_subscription);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView subscriptionCost = (TextView) findViewById(R.id.subscription_cost);
        if (subscriptionCost != null && !TextUtils.isEmpty(mSubscriptionConst)) {
            String text = getContext().getString(R.string.dialog_text_buy_subscription_cost, mSubscriptionConst);
            subscriptionCost.setText(text);
        }
    }

    public void setSubscirptionCost(float cost) {
        // Rounds to a whole number in the default locale, for example 149.7f becomes "150".
        mSubscriptionConst = String.format("%.0f", cost);
    }
}
