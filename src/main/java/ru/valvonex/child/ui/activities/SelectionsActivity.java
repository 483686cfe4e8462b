/*
 * Shows the grid of selection buttons inside a SelectorView with the selections menu item
 * highlighted, and sends each button click to the application, which opens the catalog for the
 * matching Selection constant. The view is built once in onCreate and disposed in onDestroy. A
 * missing network connection only shows a message and still leaves the buttons in place.
 */
package ru.valvonex.child.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Selection;
import ru.valvonex.child.ui.views.SelectionsView;
import ru.valvonex.child.ui.views.SelectorView;
import ru.valvonex.child.utils.NetworkUtils;

public class SelectionsActivity extends BaseFragmentActivity implements View.OnClickListener {
	private SelectionsView mView;

	public SelectionsActivity() {
		super("Selections");
	}

	public static void runActivity(Activity context) {
		Intent intent = new Intent(context, SelectionsActivity.class);
		// CLEAR_TOP reuses an existing instance of this activity in the task and finishes the
		// activities above it instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = new SelectionsView(getApplicationContext());
		// The activity itself listens for every selection button, and onClick below maps each
		// button id to a Selection.
		mView.setBtnsListener(this);
		SelectorView selector = new SelectorView(getApplicationContext(), mView, this);
		selector.getMenu().selectSelections();
		selector.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(selector);

		if (!NetworkUtils.isNetworkConnected(this)) {
			showConnectionErrorMessage(getResources().getString(R.string.internet_connection_error));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mView != null) {
			mView.dispose();
			mView = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through and do nothing.
		switch (v.getId()) {
		case R.id.sel_girl_any:   mApp.showSelectionsCatalog(this, Selection.GIRL_ANY); break;
		case R.id.sel_boy_any:    mApp.showSelectionsCatalog(this, Selection.BOY_ANY); break;
		case R.id.sel_girl_16:    mApp.showSelectionsCatalog(this, Selection.GIRL_16); break;
		case R.id.sel_girl_12:    mApp.showSelectionsCatalog(this, Selection.GIRL_12); break;
		case R.id.sel_girl_6:     mApp.showSelectionsCatalog(this, Selection.GIRL_6); break;
		case R.id.sel_boy_16:     mApp.showSelectionsCatalog(this, Selection.BOY_16); break;
		case R.id.sel_boy_12:     mApp.showSelectionsCatalog(this, Selection.BOY_12); break;
		case R.id.sel_boy_6:      mApp.showSelectionsCatalog(this, Selection.BOY_6); break;
		case R.id.sel_any_16:     mApp.showSelectionsCatalog(this, Selection.ANY_16); break;
		case R.id.sel_any_12:     mApp.showSelectionsCatalog(this, Selection.ANY_12); break;
		case R.id.sel_any_6:      mApp.showSelectionsCatalog(this, Selection.ANY_6); break;
		}
	}

}
