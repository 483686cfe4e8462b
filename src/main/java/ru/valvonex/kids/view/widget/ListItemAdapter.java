package ru.valvonex.kids.view.widget;

import android.view.LayoutInflater;

import java.util.List;

import ru.valvonex.framework.view.BaseMainMenuAdapter;
import ru.valvonex.kids.view.IListItem;

/**
 * The rows of the kids lists. The list passed in is kept, not copied, so its owner may change
 * it and call notifyDataSetChanged.
 */
public class ListItemAdapter extends BaseMainMenuAdapter<IListItem> {

	public ListItemAdapter(List<? extends IListItem> data, LayoutInflater inflater) {
		super((List<IListItem>) data, inflater);
	}

	public void setData(List<? extends IListItem> data) {
		this.data = (List<IListItem>) data;
		notifyDataSetChanged();
	}
}
