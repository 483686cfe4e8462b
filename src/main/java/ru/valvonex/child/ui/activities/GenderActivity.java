/*
 * Shows the gender choice screen inside a SelectorView with the gender menu item selected. Each of
 * the three buttons stores a Gender in the application filter, refreshes the highlighted button
 * and then moves on to the age screen through showAge. updateSelection also runs during creation,
 * so the gender already stored is highlighted at once.
 */
package ru.valvonex.child.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Gender;
import ru.valvonex.child.ui.views.GenderView;
import ru.valvonex.child.ui.views.SelectorView;

public class GenderActivity extends BaseFragmentActivity implements View.OnClickListener {
	private GenderView mView;

	public GenderActivity() {
		super("Gender");
	}

	public static void runActivity(Activity context) {
		Intent intent = new Intent(context, GenderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		mView = new GenderView(getApplicationContext()); 

		SelectorView selector = new SelectorView(getApplicationContext(), mView, this); 
		selector.getMenu().selectGender();
	
		selector.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		setContentView(selector);
		addViewListeners();
		updateSelection();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mView != null) {
		    mView.dispose();
		    mView = null;
        }
	}

	private void addViewListeners() {
		mView.getAnyBtn().setOnClickListener(this);
		mView.getBoyBtn().setOnClickListener(this);
		mView.getGirlBtn().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.boy_btn:
			mApp.filter().setGender(Gender.BOY);
			break;
		case R.id.girl_btn:
			mApp.filter().setGender(Gender.GIRL);
			break;
		case R.id.any_btn:
			mApp.filter().setGender(Gender.ANY);
			break;
		// Clicks from any other view return here without touching the filter or navigating.
		default:
			return;
		}
		updateSelection();
		mApp.showAge(this);
	}

	/**
	 * mView is null after onDestroy, so the call does nothing then. Any stored gender other than
	 * BOY or GIRL, including ANY, highlights the any button.
	 */
	private void updateSelection() {
		if(mView != null) {
			if(Gender.compare(mApp.filter().getGender(), Gender.BOY)) {
				mView.selectBoy();
			} else if(Gender.compare(mApp.filter().getGender(), Gender.GIRL)) {
				mView.selectGirl();
			} else {
				mView.selectAny();
			}		
		}
	}
}
