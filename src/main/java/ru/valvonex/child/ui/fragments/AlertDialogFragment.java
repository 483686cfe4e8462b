/*
 * Dialog fragment showing a title, a message and up to two buttons, all read from the argument
 * Bundle that newInstance fills. A button whose text is null or empty is hidden and gets no click
 * handler. A click first dismisses the dialog and then, if a listener was set with
 * setOnBtnClickListener, calls the method that matches the button's id.
 */
package ru.valvonex.child.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.valvonex.child.R;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {
	private static final String POSITIVE_KEY_TEXT = "POSITIVE_KEY_TEXT";
	private static final String NEGATIVE_KEY_TEXT = "NEGATIVE_KEY_TEXT";

	private TextView mTitle;
	private TextView mMessage;

	private Button mPositiveBtn;
	private Button mNegativeBtn;
	private IOnClickListener listener;

	public static AlertDialogFragment newInstance(String title, String message, String okButtonText, String cancelButtonText) {
		AlertDialogFragment f = new AlertDialogFragment();

		Bundle args = new Bundle();
		// These literal keys must match the ones read in onCreateView.
		args.putString("ru.valvonex.child.Params.DialogTitle", title);
		args.putString("ru.valvonex.child.Params.DialogMessage", message);
		args.putString(POSITIVE_KEY_TEXT, okButtonText);
		args.putString(NEGATIVE_KEY_TEXT, cancelButtonText);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setStyle must run before the dialog is created, which is why it sits in onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppBaseTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alert_dialog_fragment, container, false);

		mTitle = (TextView) view.findViewById(R.id.alert_dialog_fragment_title);
		// Assumes the fragment was built by newInstance; otherwise getArguments() returns null.
		mTitle.setText(getArguments().getString("ru.valvonex.child.Params.DialogTitle"));

		mMessage = (TextView) view.findViewById(R.id.alert_dialog_fragment_message);
		mMessage.setText(getArguments().getString("ru.valvonex.child.Params.DialogMessage"));

		mPositiveBtn = (Button) view.findViewById(R.id.alert_dialog_fragment_ok_btn);
		// TextUtils.isEmpty treats null and "" alike, so a missing text hides the button.
		if(!TextUtils.isEmpty(getArguments().getString(POSITIVE_KEY_TEXT))) {
			mPositiveBtn.setText(getArguments().getString(POSITIVE_KEY_TEXT));
			mPositiveBtn.setOnClickListener(this);
		} else {
			mPositiveBtn.setVisibility(View.GONE);
		}

		mNegativeBtn = (Button) view.findViewById(R.id.alert_dialog_fragment_cancel_btn);
		if(!TextUtils.isEmpty(getArguments().getString(NEGATIVE_KEY_TEXT))) {
			mNegativeBtn.setText(getArguments().getString(NEGATIVE_KEY_TEXT));
			mNegativeBtn.setOnClickListener(this);
		} else {
			mNegativeBtn.setVisibility(View.GONE);
		}

		return view;
	}

	public interface IOnClickListener {
		public void onPositiveClick();
		public void onNegativeClick();
	}

	public void setOnBtnClickListener(IOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the callback, so the listener runs while the dialog is already closing;
		// ids other than the two buttons are ignored.
		dismiss();
		if (listener != null) {
			switch (v.getId()) {
			case R.id.alert_dialog_fragment_ok_btn:
				listener.onPositiveClick();
				break;
			case R.id.alert_dialog_fragment_cancel_btn:
				listener.onNegativeClick();
				break;
			}
		}
	}
}
