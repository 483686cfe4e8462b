/*
 * Callback for a double tap on a view, with the item behind it.
 */
package ru.valvonex.kids.view.widget;

import android.view.View;

public interface OnDoubleClickListener<T> {
	public void onDoubleClick(View view, T object);
}
