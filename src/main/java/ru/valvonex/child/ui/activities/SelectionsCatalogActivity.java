/*
 * Shows the video catalog of the selection currently held by the application's filter. onCreate
 * builds the view, sets its title from that selection and starts doLoad, which fetches the list on
 * a background AsyncTask and hands it to the view on the UI thread. A connection error closes the
 * activity with a message. Tapping an item goes through SelectionsPlayer, which shows a spinner
 * and asks the application to open the player, closing the activity if that fails.
 */
package ru.valvonex.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.views.PlayHelper;
import ru.valvonex.child.ui.views.SelectionsCatalogView;
import ru.valvonex.child.ui.views.SelectorView;
import ru.valvonex.child.utils.ErrorHandler;
import ru.valvonex.child.utils.IviConnectException;

public class SelectionsCatalogActivity extends BaseFragmentActivity {
	
	private SelectionsCatalogView mView;
	
	public SelectionsCatalogActivity() {
		super("SelectionsCatalog");
	}

	public static void runActivity(Context from) {
		Intent intent = new Intent(from, SelectionsCatalogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		from.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = new SelectionsCatalogView(getApplicationContext(), new SelectionsPlayer());
		SelectorView selector = new SelectorView(getApplicationContext(), mView, this);
		selector.getMenu().selectSelections();
		selector.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(selector);
		
		// self is set here, before any item can be tapped, because SelectionsPlayer passes it to
		// showPlayer.
		self = this;
		mView.setTitle(mApp.filter().getSelection().Title);
		doLoad();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mView != null) {
			mView.dispose();
			mView = null;
		}
	}
	
	private void doLoad() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			private List<Video> mResult;
			private IviConnectException mError = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// mView is null once onDestroy has run, so the callbacks check it before touching
				// the view.
				if (mView != null) {
					mView.setLoading(true);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Runs off the UI thread; only IviConnectException is recorded here, and
					// onPostExecute acts on it later.
					mResult = mApp.data().requestSelectionCatalog(mApp.filter().getSelection().Id);
				} catch (IviConnectException e) {
					mError = e;
				}
				return null;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();

				if (mView != null) {
					mView.setLoading(false);
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (mView != null) {
					mView.setLoading(false);
				}

				if (!isCancelled()) {

					if (mError != null) {
						showConnectionErrorMessageAndClose(getResources().getString(R.string.internet_connection_error));
					} else {

						// Any exception from setData is swallowed, including one from a null mView
						// after destroy, which leaves the screen without data.
						try {
							mView.setData(mResult);
						} catch (Throwable e) {
							;
						}
					}
				}

				// Clearing the fields drops the task's reference to the loaded list.
				mResult = null;
				mError = null;
			}

		};

		task.execute();
	}
	
	private SelectionsCatalogActivity self;
	
	private class SelectionsPlayer implements PlayHelper {

		@Override
		public void playCatalog(Video content) {
			mSpinner.show();
			mApp.showPlayer(self, content, new ErrorHandler() {
				@Override
				public void onError(IviConnectException e) {
					mSpinner.dismiss();
					showConnectionErrorMessageAndClose(getResources().getString(R.string.internet_connection_error));
				}
			});
		}

		@Override
		public void playPromo(Promotion content) {
		}
		
	}

}
