package ru.valvonex.framework.view;

import android.content.Context;
import android.content.DialogInterface;

import ru.valvonex.framework.FrameworkResources;

/**
 * Progress dialog whose static show overloads take the theme as their first argument.
 */
public class ProgressDialog extends android.app.ProgressDialog {
	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Uses FrameworkResources.R.style.AppThemeDialogLight as the default theme.
	 */
	public ProgressDialog(Context context) {
		super(context, FrameworkResources.R.style.AppThemeDialogLight);
	}

	/**
	 * Defaults to a dialog that is not indeterminate, not cancelable and has no cancel listener.
	 */
	public static ProgressDialog show(int theme, Context context, CharSequence title, CharSequence message) {
		return show(theme, context, title, message, false);
	}

	public static ProgressDialog show(int theme, Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return show(theme, context, title, message, indeterminate, false, null);
	}

	public static ProgressDialog show(int theme, Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(theme, context, title, message, indeterminate, cancelable, null);
	}

	/**
	 * Create and display a progress dialog.
	 * 
	 * @param theme
	 *            the theme of the dialog
	 * @param context
	 *            the parent context
	 * @param title
	 *            the title text for the dialog's window
	 * @param message
	 *            the text to be displayed in the dialog
	 * @param indeterminate
	 *            true if the dialog should be {@link #setIndeterminate(boolean)
	 *            indeterminate}, false otherwise
	 * @param cancelable
	 *            true if the dialog is {@link #setCancelable(boolean)
	 *            cancelable}, false otherwise
	 * @param cancelListener
	 *            the listener called when the dialog is canceled
	 * @return the new {@link ProgressDialog}
	 */
	public static ProgressDialog show(int theme, Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// All properties are applied before show, so the dialog appears fully configured. It is
		// returned already showing, and the caller must dismiss it.
		ProgressDialog pd = new ProgressDialog(context, theme);
		pd.setTitle(title);
		pd.setMessage(message);
		pd.setIndeterminate(indeterminate);
		pd.setCancelable(cancelable);
		pd.setOnCancelListener(cancelListener);
		pd.show();
		return pd;
	}
}
