/*
 * Shows the player subscription dialog layout. Tapping the bear image closes the dialog and opens
 * the subscription promo screen in the activity that created it. Other clicks are left to
 * BaseDialog.
 */
package ru.valvonex.kids.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ru.valvonex.child.R;
import ru.valvonex.kids.view.BaseDialog;
import ru.valvonex.kids.view.MainActivity;

public class DialogPlayerSubscription extends BaseDialog {

	/**
	 * Kept so the promo screen can still be opened after the dialog is dismissed.
	 */
	private Activity mActivity;

	public DialogPlayerSubscription(Activity context) {
		super(context, R.layout.dialog_subscription_player);
		mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView bear = (ImageView) findViewById(R.id.bear);
		bear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bear) {
			// The dialog is dismissed before the promo screen is opened.
			dismiss();
			MainActivity.showFragment(mActivity, MainActivity.FRAGMENT_SUBSCRIPTION_PROMO, null);
		} else {
			super.onClick(v);
		}
	}

}
