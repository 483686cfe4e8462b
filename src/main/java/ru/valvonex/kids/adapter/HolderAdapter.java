/*
 * Base list adapter that implements the view-holder pattern. getView inflates a new holder only
 * when no recycled view is offered; otherwise it takes the holder back out of the view's tag. In
 * both cases it then hands filling to onBindViewHolder. Subclasses supply the item count, the
 * items and the two holder callbacks.
 */
package ru.valvonex.kids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class HolderAdapter<T extends HolderAdapter.ViewHolder>
        extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    public HolderAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an item's id changes when items before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T holder;
        if (convertView == null) {
            holder = onCreateViewHolder(mInflater, getItemViewType(position));
            convertView = holder.getConvertView();
        } else {
            // Relies on every recycled view carrying its holder in its tag, which the ViewHolder
            // constructor sets.
            holder = (T) convertView.getTag();
        }

        onBindViewHolder(holder, position);
        return convertView;
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    public abstract T onCreateViewHolder(final LayoutInflater inflater, int type);

    public abstract void onBindViewHolder(final T holder, final int position);

    public static abstract class ViewHolder {
        private View convertView;

        public ViewHolder(final View convertView) {
            this.convertView = convertView;
            this.convertView.setTag(this);
        }

        public View getConvertView() {
            return convertView;
        }
    }
}
