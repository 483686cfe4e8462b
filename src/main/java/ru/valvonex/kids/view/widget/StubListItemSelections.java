/*
 * Placeholder row of selection tiles for when there is no network: it builds the normal row
 * through ListItemSelections, then gives every tile the no-network placeholder and no URL to load.
 */
package ru.valvonex.kids.view.widget;

import android.view.LayoutInflater;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.kids.view.MainFragment;
import ru.valvonex.kids.view.ViewSelectionsGrid;

public class StubListItemSelections extends ListItemSelections {

	public StubListItemSelections(final MainFragment fragment, final int count) {
		super(fragment, count);
	}

	@Override
	public View getView(final LayoutInflater inflater, View v) {
		v = super.getView(inflater, v);

		final ViewSelectionsGrid view = (ViewSelectionsGrid) v;

		final int count = view.getCount();
		for (int i = 0; i < count; i++) {
			view.getItem(i).imageView.setUrl(null, R.drawable.no_networking_placeholder_selection);
		}

		return v;
	}
}
