/*
 * Runs text searches and shows the results in a SearchView inside a SelectorView with the search
 * menu item selected. A search starts from the search button or the keyboard's search action,
 * hides the keyboard, and passes the field's text to doLoad. doLoad clears the results for a blank
 * query and otherwise calls requestSearchQuery on an AsyncTask background thread. The spinner is
 * shown before the call and dismissed on the UI thread. Choosing a result plays it through
 * SearchPlayer, which shows the connection message on failure.
 */
package ru.valvonex.child.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.List;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.R;
import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.views.MenuView;
import ru.valvonex.child.ui.views.PlayHelper;
import ru.valvonex.child.ui.views.SearchView;
import ru.valvonex.child.ui.views.SelectorView;
import ru.valvonex.child.utils.ErrorHandler;
import ru.valvonex.child.utils.IviConnectException;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	private static final String TAG = "SearchActivity";
	private SearchView mView;
	private MenuView mMenu;
	private Activity self;
	private SearchPlayer mPlayer;

	public SearchActivity() {
		super("Search");
	}

	public static void runActivity(Activity context) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);

	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;

		// The player is passed into the view's constructor, so results chosen in the view reach
		// SearchPlayer.playCatalog.
		mPlayer = new SearchPlayer();
		mView = new SearchView(getApplicationContext(), mPlayer);

		mView.getBar().getSearchBtn().setOnClickListener(this);
        // The same listener receives clicks from both the button and the field, and onClick tells
        // them apart by id.
        mView.getBar().getField().setOnEditorActionListener(this);
        mView.getBar().getField().setOnClickListener(this);

		SelectorView selector = new SelectorView(getApplicationContext(), mView, this);
		mMenu = selector.getMenu();
		mMenu.selectSearch();
		selector.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(selector);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mView != null) {
		    mView.dispose();
		    mView = null;
        }
		mMenu = null;
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, mView.getBar().getField().getText().toString());
		// Tapping the text field hides the menu and hands the tap on to the bar, which selects the
		// query. Any other registered click, which here is the search button, runs the search.
		if (v.getId() == R.id.search_edit) {
			mMenu.hide();
			mView.getBar().onClick(v);
		} else {
			tryRemoveKeyboard(mView.getBar().getField());
			doLoad(mView.getBar().getField().getText().toString());
		}
	}

	/**
	 * Only the keyboard's search action is consumed. Returning false for other actions leaves them
	 * to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    boolean handled = false;
	    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	    	tryRemoveKeyboard(v);
	        doLoad(mView.getBar().getField().getText().toString());
	        handled = true;
	    }
	    return handled;
	}

	/**
	 * Hides the soft keyboard using the window token of the given field.
	 */
	private void tryRemoveKeyboard(TextView v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * The query is trimmed only for the blank check: "   " clears the view with setData(null,
	 * true) and sends no request, while " cat " is searched as typed.
	 */
	private void doLoad(String query) {
		if (query.trim().length() == 0) {
			mView.setData(null, true);
		} else {
			// mResult and mFailed are written in doInBackground and read in onPostExecute, and
			// AsyncTask makes those background writes visible on the UI thread.
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void> () {
				private List<ru.valvonex.child.data.Video> mResult;
				private boolean mFailed;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mSpinner.show();
				}

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						mResult = mApp.data().requestSearchQuery(query); // currently synchronous
					} catch(Throwable e) {
						Log.e(TAG, "search failed", e);
						mFailed = true;
					}
					return null;
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					mSpinner.dismiss();
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// onDestroy nulls mView, so a result arriving after the screen is gone is
					// dropped here.
					if (mView == null) {
						return;
					}
					mView.setData(mResult);
					mSpinner.dismiss();
					if (mFailed) {
						showConnectionErrorMessage(getResources().getString(R.string.internet_connection_error));
					}
					// Drops the task's reference to the list once the view has it.
					mResult = null;
				}
			};
			task.execute();
		}
	}

	/**
	 * Promotions are ignored here. A playback error dismisses the spinner and shows the connection
	 * message without scheduling a retry.
	 */
	private class SearchPlayer implements PlayHelper {
		@Override
		public void playPromo(Promotion promo) {}

		@Override
		public void playCatalog(Video content) {
			mSpinner.show();
			IviChildApplication.getInst().showPlayer(self, content, new ErrorHandler() {
				@Override
				public void onError(final IviConnectException error) {
					mSpinner.dismiss();
					showConnectionErrorMessage(getResources().getString(R.string.internet_connection_error));
				}
			});
		}
	}
}
