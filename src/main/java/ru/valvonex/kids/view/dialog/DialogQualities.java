/*
 * Shows an untitled dialog with a close button and low, mid and high quality buttons. A quality
 * tap reports index 0, 1 or 2 to the listener and then closes the dialog. Close only dismisses,
 * without notifying the listener.
 */
package ru.valvonex.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ru.valvonex.child.R;

public class DialogQualities extends Dialog implements View.OnClickListener {

	/**
	 * May be null; a quality tap then just closes the dialog.
	 */
	private OnQualitySelectedListener mOnQualitySelectedListener;

	public DialogQualities(Context context, OnQualitySelectedListener l) {
		super(context, R.style.Theme_Dialog_NoTitle);
		mOnQualitySelectedListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_qualities);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.low).setOnClickListener(this);
		findViewById(R.id.mid).setOnClickListener(this);
		findViewById(R.id.hi).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				dismiss();
				break;
			case R.id.low:
				qualitySelected(0);
			    break;
			case R.id.mid:
			qualitySelected(1);
			    break;
			case R.id.hi:
			qualitySelected(2);
			    break;
			default:
				break;
		}
	}

	/**
	 * The listener is notified before the dialog is dismissed.
	 */
	private void qualitySelected(int index) {
		if (mOnQualitySelectedListener != null) {
			mOnQualitySelectedListener.onQualitySelected(index);
		}
		dismiss();
	}

	public interface OnQualitySelectedListener {
		abstract void onQualitySelected(int index);
	}
}
