/*
 * Main-menu list whose subclass-provided adapter handles selection and refresh; clicked rows that
 * are BaseMenuItem instances get onCLick called, and other rows are ignored.
 */
package ru.valvonex.framework.view;

import android.view.View;
import android.widget.ListView;

public abstract class BaseMainMenuFragment extends BaseListFragment {

	protected BaseMainMenuAdapter<?> adapter;

	public void setSel(int s) {
		adapter.setSelection(s);

	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		IListItem item = adapter.getItem(position);
		if (item instanceof BaseMenuItem) {
			((BaseMenuItem) item).onCLick();
		}

	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}


}
