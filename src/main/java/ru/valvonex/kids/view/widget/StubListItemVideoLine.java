/*
 * Placeholder video row for offline display, built through ListItemVideoLine.
 */
package ru.valvonex.kids.view.widget;

import android.view.LayoutInflater;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.framework.view.BaseFragment;

public class StubListItemVideoLine extends ListItemVideoLine {

	public StubListItemVideoLine(final BaseFragment fragment, final int count) {
		super(fragment, count);
	}

	@Override
	public View getView(final LayoutInflater inflater, View v) {
		v = super.getView(inflater, v);

		final VideoLine videoLine = (VideoLine) v;

		// Each of the COUNT cells is made visible, has its download, progress and cancel controls
		// hidden, and shows the no-network placeholder instead of a loaded image.
		for (int i = 0; i < COUNT; i++) {
			videoLine.getItem(i).root.setVisibility(View.VISIBLE);
			videoLine.getItem(i).downloadBtn.setVisibility(View.GONE);
			videoLine.getItem(i).downloadProgress.setVisibility(View.GONE);
			videoLine.getItem(i).cancelBtn.setVisibility(View.GONE);
			videoLine.getItem(i).cancelText.setVisibility(View.GONE);
			videoLine.getItem(i).imageViewLinear.setUrl(null, R.drawable.no_networking_placeholder);
		}

		return v;
	}
}
