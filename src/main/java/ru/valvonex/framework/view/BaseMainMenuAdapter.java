/*
 * Base for menu adapters that keep a list of self-drawing rows: counts and positions come from
 * data, and getView asks the row at that position for its view. setSelection records the chosen
 * row in the static BaseMenuItem.itemSelected, which all menus share, then redraws.
 */
package ru.valvonex.framework.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a menu: its rows are IListItems, which draw themselves with the fragment's inflater.
 * The subclass fills data in validateData; data is left untyped, so that a menu may mix row
 * classes such as a spacer with its items.
 */
public abstract class BaseMainMenuAdapter<T extends IListItem> extends BaseAdapter {

	protected BaseFragment fragment;
	protected List data;

	/**
	 * fragment is set before the subclass's field initializers run, so they may read it.
	 */
	public BaseMainMenuAdapter(BaseFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Builds data anew and redraws the menu.
	 */
	public abstract void validateData();

	/**
	 * Marks the row at selection as the menu's selected item and redraws the menu.
	 */
	public void setSelection(int selection) {
		BaseMenuItem.itemSelected = getItem(selection);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the menu can be shown before validateData has run.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return (T) data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(fragment.getLayoutInflater(), convertView);
	}
}
