/*
 * Base activity that links each screen to the application object, a wait spinner and a
 * TaskManager. When stopped, it cancels managed tasks and frees image memory. It also offers
 * helpers to post runnables on a Handler, pass updateUi on to registered objects, show message
 * dialogs and route the menu key. Dialogs are skipped while instance state is saved, which
 * isSavedState tracks between onSaveInstanceState and onResume.
 */
package ru.valvonex.child.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.Settings;
import ru.valvonex.child.ui.UpdatedUi;
import ru.valvonex.child.ui.fragments.AlertDialogFragment;
import ru.valvonex.child.utils.ListenedTask;
import ru.valvonex.child.utils.OnMenuHandler;
import ru.valvonex.child.utils.TaskManager;

public class BaseFragmentActivity extends GaFragmentActivity implements UpdatedUi {

	protected IviChildApplication mApp;
	protected ProgressDialog mSpinner;
	protected TaskManager mTaskManager = new TaskManager();
	protected static final String ALERT_DIALOG = "alertDialog";

	private boolean isSavedState;

	public BaseFragmentActivity(final String screenName) {
		super(screenName);
	}

	/**
	 * Registers the task with the manager so that onStop can cancel it, and returns whatever the
	 * manager returns.
	 */
	protected ListenedTask<?, ?, ?> manageTask(final ListenedTask<?, ?, ?> task) {
		return mTaskManager.manage(task);
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mApp = (IviChildApplication)getApplication();
		mSpinner = new ProgressDialog(this);
		// Hide progress window title
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Подождите...");
		mSpinner.setCancelable(false);
		// Each new screen clears the shared connection-error flag, so the next connection error
		// can show its dialog again.
		mApp.data().setConnectionErrorState(false);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping cancels every managed task and drops the image memory cache. Failures while
		// clearing are ignored so the rest of onStop still runs.
		mTaskManager.cancelAll();
		try {
			mApp.images().clearMemoryCache();
		} catch (Exception e) {
		}
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMenuHandler = null;
		Settings.Cache().clearImageCache();
	}
	
	@Override
	protected void onResume() {
		isSavedState = false;
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mSpinner.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is set before super, so dialogs requested during or after state saving are
		// skipped, since FragmentManager throws on transactions once state is saved. onResume
		// clears it again.
		isSavedState = true;
		super.onSaveInstanceState(outState);
	}

	// handler stuff
	
	private Handler handler = new Handler();

	protected boolean post(Runnable r) {
		return handler.post(r);
	}
	
	private List<UpdatedUi> requestedUpdatedUi = new ArrayList<UpdatedUi>();
	
	/**
	 * Calls each registered UpdatedUi in registration order; an object registered twice is called
	 * twice.
	 */
	public void updateUi() {
		for (UpdatedUi ui : requestedUpdatedUi) {
			ui.updateUi();
		}
	}
	
	protected void postUpdateUi() {
		post(new Runnable() {
			@Override
			public void run() {
				updateUi();
			}
		});
	}
	
	protected boolean postDelayedOnce(Runnable r, long delay) {
		// Removing pending posts of the same Runnable first keeps at most one scheduled. For
		// example, two calls 100 ms apart run it once, delay after the second call.
		handler.removeCallbacks(r);
		return handler.postDelayed(r, delay);
	}
	
	protected boolean postAtFront(Runnable r) {
		return handler.postAtFrontOfQueue(r);
	}
	
	protected void removePost(Runnable r) {
		handler.removeCallbacks(r);
	}


	public void requestUpdate(UpdatedUi u) {
		requestedUpdatedUi.add(u);
	}
	
	public void unrequestUpdate(UpdatedUi u) {
		requestedUpdatedUi.remove(u);
	}

	public void showConnectionErrorMessage(final String message) {
		// The flag lives in the shared application data, so only the first connection error shows
		// a dialog until the flag is reset, as onCreate does. The flag is set even when the dialog
		// itself was skipped for saved state.
		if(!mApp.data().getConnectionErrorState()) {
			showErrorDialog(message, false);
			mApp.data().setConnectionErrorState(true);
		}
	}

	public void showConnectionErrorMessageAndClose(final String message) {
		if(!mApp.data().getConnectionErrorState()) {
			showErrorDialog(message, true);
			mApp.data().setConnectionErrorState(true);
		}
	}

	public void showErrorDialog(final String message, final boolean isFinishActivity) {
		showMessageDialog(message, "Ошибка", isFinishActivity);
	}

	public void showMessageDialog(final String message, final String title, final boolean isFinishActivity) {
		if (!isSavedState) {
			final AlertDialogFragment dialogUnsuccessfullyDownloadContent = AlertDialogFragment.newInstance(title, message, "OK",
					null);
			dialogUnsuccessfullyDownloadContent.setCancelable(false);
			dialogUnsuccessfullyDownloadContent.setOnBtnClickListener(new AlertDialogFragment.IOnClickListener() {
				@Override
				public void onPositiveClick() {
					if (isFinishActivity) {
						finish();
					}
				}
	
				@Override
				public void onNegativeClick() {}
			});
			showFragmentDialog(dialogUnsuccessfullyDownloadContent, ALERT_DIALOG);
		}
	}

	protected void showQueryMessage(final String message, android.content.DialogInterface.OnClickListener onClickListener) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(message);
		builder.setCancelable(false);
		// Both buttons share one listener, which must tell them apart by its which argument. This
		// dialog is not a fragment and is not skipped for saved state.
		builder.setPositiveButton("Да", onClickListener);
		builder.setNegativeButton("Нет", onClickListener);

		builder.show();
	}

	// Fragment Manager
	public void showFragmentDialog(DialogFragment fragmentDialog, String tag) {
		if (!isSavedState) {
			fragmentDialog.show(getSupportFragmentManager(), tag);
		}
	}

	private OnMenuHandler mMenuHandler;

	public void setMenuHandler(final OnMenuHandler handler) {
		mMenuHandler = handler;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("MenuView", "key = " + keyCode);
		// The menu key is always consumed, even when no handler is set.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mMenuHandler != null) {
				mMenuHandler.handleMenuKey();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
