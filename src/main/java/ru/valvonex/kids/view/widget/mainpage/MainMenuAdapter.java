/*
 * List adapter for the main menu. While rows are being rendered, it records the position of the
 * entry that matches the shared BaseMainMenuItem.itemSelected, so callers can ask for it later;
 * building each row is left to the parent adapter.
 */
package ru.valvonex.kids.view.widget.mainpage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.valvonex.kids.view.IListItem;
import ru.valvonex.kids.view.widget.ListItemAdapter;

public class MainMenuAdapter extends ListItemAdapter {

	// --------------------------------------------------------------------------------
	// Members
	// --------------------------------------------------------------------------------

	private int selectedItem;

	// --------------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------------

	public MainMenuAdapter(List<? extends IListItem> data, LayoutInflater inflater) {
		super(data, inflater);
	}

	// --------------------------------------------------------------------------------
	// ListAdapter
	// --------------------------------------------------------------------------------

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IListItem item = data.get(position);

		// This is a reference comparison, not equals. selectedItem changes only when the selected
		// entry's row is actually rendered, and otherwise keeps its last value (0 at first).
		if (item == BaseMainMenuItem.itemSelected) {
			selectedItem = position;
		}


		return super.getView(position, convertView, parent);
	}
	
	// --------------------------------------------------------------------------------
	// Public
	// --------------------------------------------------------------------------------

	public int getSelectedItemPosition() {
		// Reflects only the rows rendered so far, so it can lag until the list has drawn the
		// selected row.
		return selectedItem;
	}
}
