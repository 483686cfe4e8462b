/*
 * List adapter for settings rows that makes spacer rows unselectable.
 */
package ru.valvonex.kids.view.widget.settings;

import android.view.LayoutInflater;

import java.util.List;

import ru.valvonex.kids.view.IListItem;
import ru.valvonex.kids.view.widget.ListItemAdapter;

public class SettingsAdapter extends ListItemAdapter {

	public SettingsAdapter(List<? extends IListItem> list, LayoutInflater inf) {
		super(list, inf);
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows of type ITEM_SPACE report disabled so they ignore clicks; every other row follows
		// the base adapter's rule.
		if (getItem(position).getType() == BaseSettingsItem.ITEM_SPACE) {
            return false;
        }

		return super.isEnabled(position);
	}
}
