/*
 * Age-selection screen. It picks a boy, girl or neutral age view from the gender in the
 * application's filter and wraps it in a SelectorView with the age item marked. It then highlights
 * the stored age. On a button click it writes the new age to the filter and opens the catalog.
 */
package ru.valvonex.child.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Age;
import ru.valvonex.child.data.Gender;
import ru.valvonex.child.ui.views.AgeView;
import ru.valvonex.child.ui.views.AnyAgeView;
import ru.valvonex.child.ui.views.BoyAgeView;
import ru.valvonex.child.ui.views.GirlAgeView;
import ru.valvonex.child.ui.views.SelectorView;

public class AgeActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private AgeView mView;
	
	public AgeActivity() {
		super("Age");
	}

	public static void runActivity(Activity activity) {
		Intent intent = new Intent(activity, AgeActivity.class);
		// Clear-top closes any activities above an existing instance of this screen in its task
		// instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first because it sets mApp, which the gender check reads.
		super.onCreate(savedInstanceState);

		if (Gender.compare(mApp.filter().getGender(), Gender.BOY)) {
			mView = new BoyAgeView(this.getApplicationContext());
		} else if (Gender.compare(mApp.filter().getGender(), Gender.GIRL)) {
			mView = new GirlAgeView(this.getApplicationContext());
		} else {
			mView = new AnyAgeView(this.getApplicationContext());
		}
		
		SelectorView vSel = new SelectorView(getApplicationContext(), mView, this);
		
		vSel.getMenu().selectAge();
		
		// -1 is MATCH_PARENT, so the selector fills the window.
		vSel.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		setContentView(vSel);
		
		// Listeners and highlighting both read buttons from mView, so they must come after it is
		// built.
		setViewListeners();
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
	
	
	/********************************************
	 * SELECTED BUTTON LOGIC
	 ********************************************/
	
	private void setViewListeners() {
		mView.getBtn6().setOnClickListener(this);
		mView.getBtn12().setOnClickListener(this);
		mView.getBtn16().setOnClickListener(this);
		mView.getBtnAny().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.age_6_btn:
				mApp.filter().setAge(Age.AGE_6);
				break;
			case R.id.age_12_btn:
				mApp.filter().setAge(Age.AGE_12);
				break;
			case R.id.age_16_btn:
				mApp.filter().setAge(Age.AGE_16);
				break;
			case R.id.age_any_btn:
				mApp.filter().setAge(Age.AGE_ANY);
				break;
			default:
				// Clicks from any other view return here without touching the filter or leaving
				// the screen.
				return;
		}
		updateSelection();
		mApp.showCatalog(this);
	}
	
	private void updateSelection() {
		if (mView != null) {
			if (Age.compare(mApp.filter().getAge(), Age.AGE_6)) {
				mView.selectBtn6();
			} else if (Age.compare(mApp.filter().getAge(), Age.AGE_12)) {
				mView.selectBtn12();
			} else if (Age.compare(mApp.filter().getAge(), Age.AGE_16)) {
				mView.selectBtn16();
			} else {
				mView.selectBtnAny();
			}
		}
	}
	
}
