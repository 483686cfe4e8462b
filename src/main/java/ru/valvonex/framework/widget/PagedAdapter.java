package ru.valvonex.framework.widget;

import android.widget.BaseAdapter;

/**
 * The pages of a PagedView: one view a position, with convertView recycling by view type as in a
 * list.
 */
public abstract class PagedAdapter extends BaseAdapter {
}
