/*
 * Favorites-list adapter that hands its item list and inflater to ListItemAdapter unchanged.
 */
package ru.valvonex.kids.view.widget.favorites;

import android.view.LayoutInflater;

import java.util.List;

import ru.valvonex.kids.view.IListItem;
import ru.valvonex.kids.view.widget.ListItemAdapter;

public class FavoritesAdapter extends ListItemAdapter {

    public FavoritesAdapter(List<? extends IListItem> data, LayoutInflater inflater) {
        super(data, inflater);
    }

    public <T> void removeItem(T item) {}
}
