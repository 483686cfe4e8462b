/*
 * Click handler that asks the given fragment to show the subscription promo screen, passing null
 * as the first argument.
 */
package ru.valvonex.kids.model;

import android.view.View;

import ru.valvonex.framework.view.BaseFragment;
import ru.valvonex.kids.view.MainActivity;

public class SubscriptionDescription implements View.OnClickListener {

    private final BaseFragment mFragment;

    public SubscriptionDescription(final BaseFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        mFragment.showFragmentTwo(null, MainActivity.FRAGMENT_SUBSCRIPTION_PROMO);
    }
}
