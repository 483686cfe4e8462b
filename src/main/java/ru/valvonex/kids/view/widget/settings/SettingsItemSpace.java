/*
 * Spacer row of type ITEM_SPACE that inflates item_settings_space once and returns any recycled
 * view unchanged.
 */
package ru.valvonex.kids.view.widget.settings;

import android.view.LayoutInflater;
import android.view.View;

import ru.valvonex.child.R;

public class SettingsItemSpace extends BaseSettingsItem {

	@Override
	public int getType() {
		return ITEM_SPACE;
	}

	@Override
	public View getView(LayoutInflater inf, View v) {
        return v == null ? inf.inflate(R.layout.item_settings_space, null) : v;
	}
}
