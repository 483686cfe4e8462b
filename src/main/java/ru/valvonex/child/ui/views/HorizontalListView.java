/*
 * Adds no behavior; it only passes the layout-inflation constructor on to the framework list view.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The child program's name for the horizontal list that both programs share.
 */
public class HorizontalListView extends ru.valvonex.framework.widget.HorizontalListView {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
