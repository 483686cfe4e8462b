/*
 * Subscription dialog that is the base dialog with its own layout and no added behaviour.
 */
package ru.valvonex.kids.view;

import android.content.Context;

import ru.valvonex.child.R;

public class DialogSubscription extends BaseDialog {

    public DialogSubscription(Context context) {
        super(context, R.layout.dialog_subscription);
    }
}
