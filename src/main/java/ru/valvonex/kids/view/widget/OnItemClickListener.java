/*
 * Callback for a single tap on a view, with the item behind it.
 */
package ru.valvonex.kids.view.widget;

import android.view.View;

public interface OnItemClickListener<T> {
	public void onItemClick(View view, T object);
}
