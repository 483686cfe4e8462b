package ru.valvonex.framework.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over IListItem rows: each row draws itself through IListItem.getView, and its type is
 * the row's view type. The menu form takes its inflater from the fragment; lists that are no menu
 * hand in their rows and an inflater.
 */
public abstract class BaseMainMenuAdapter<T extends IListItem> extends BaseAdapter {

	protected BaseFragment fragment;
	protected List<T> data;
	private LayoutInflater inflater;

	/**
	 * fragment is set before the subclass's field initializers run, so they may read it.
	 */
	public BaseMainMenuAdapter(BaseFragment fragment) {
		this.fragment = fragment;
	}

	protected BaseMainMenuAdapter(List<T> data, LayoutInflater inflater) {
		this.data = data;
		this.inflater = inflater;
	}

	/**
	 * Rebuilds data. A menu overrides it; by default the rows stay and the list is redrawn.
	 */
	public void validateData() {
		notifyDataSetChanged();
	}

	/**
	 * Marks the row at selection as the menu's selected item and redraws the list.
	 */
	public void setSelection(int selection) {
		BaseMenuItem.itemSelected = getItem(selection);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}

	/**
	 * Covers every IListItem type code.
	 */
	@Override
	public int getViewTypeCount() {
		return IListItem.TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(inflater != null ? inflater : fragment.getLayoutInflater(), convertView);
	}
}
