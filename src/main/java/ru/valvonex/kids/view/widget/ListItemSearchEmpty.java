/*
 * List row of type 6 that shows the empty-search layout. It inflates once and returns any recycled
 * view unchanged, because there is nothing to bind.
 */
package ru.valvonex.kids.view.widget;

import android.view.LayoutInflater;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.kids.view.IListItem;

public class ListItemSearchEmpty implements IListItem {

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        return convertView == null ? inflater.inflate(R.layout.item_search_empty, null)
                : convertView;
    }

}
