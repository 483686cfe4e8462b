/*
 * Hands each row to its IListItem: the item's getType picks the view type, and its getView builds
 * or refills the row from the inflater and convertView. Positions double as ids.
 */
package ru.valvonex.kids.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ru.valvonex.kids.view.IListItem;

/**
 * The rows of the kids lists: each IListItem draws itself, and its type is the row's view type.
 * The list passed in is kept, not copied, so its owner may change it and call
 * notifyDataSetChanged.
 */
public class ListItemAdapter extends BaseAdapter {

	protected List<? extends IListItem> data;
	private final LayoutInflater inflater;

	public ListItemAdapter(List<? extends IListItem> data, LayoutInflater inflater) {
		this.data = data;
		this.inflater = inflater;
	}

	public void setData(List<? extends IListItem> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return data == null ? 0 : data.size();
	}

	@Override
	public IListItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// BaseAdapter requires this to lie from 0 to getViewTypeCount() minus 1, so every type
		// code must be below IListItem.TYPE_COUNT.
		return getItem(position).getType();
	}

	/**
	 * Covers every row type code.
	 */
	@Override
	public int getViewTypeCount() {
		return IListItem.TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list passes a convertView only from a row of the same view type, so an item may
		// refill it as its own layout.
		return getItem(position).getView(inflater, convertView);
	}
}
