/*
 * Array adapter for search suggestions. Each row shows a poster, a title and a subtitle for one
 * ShortContentInfo, and a tap goes through onClick to an optional item listener. A flag replaces
 * every row with a placeholder layout that has no click handling. Poster URLs are built from two
 * suffix strings read from resources once, at construction.
 */
package ru.valvonex.kids.view.widget.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.utils.ContentUtils;
import ru.valvonex.kids.view.widget.OnItemClickListener;
import ru.valvonex.kids.view.widget.images.AsyncImageViewLinear;

public class AutocompleteAdapter extends ArrayAdapter<ShortContentInfo> implements View.OnClickListener {

    // ----------------------------------------------------------------------------------------
    // Members
    // ----------------------------------------------------------------------------------------

	private String postfixPreview;
	private String postfix;
	private boolean isEmptyItemEnable = false;

	private OnItemClickListener<ShortContentInfo> mItemClickListener;

    // ----------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------

	public AutocompleteAdapter(Context context, ShortContentInfo[] shortContents) {
        super(context, R.layout.item_autocomplete, shortContents);

        postfixPreview = context.getString(R.string.poster_suffix_list);
        postfix = context.getString(R.string.poster_suffix_grid);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the content's own id, not its position.
        return getItem(position).id;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		// A fresh row is inflated on every call; convertView is not reused.
		LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// While the flag is set, every position returns the same empty layout with no click
		// listener and no tag, so onClick is not reached for it.
		if (isEmptyItemEnable) {
            view = mInflater.inflate(R.layout.item_autocomplete_empty, null);
		} else {
            view = mInflater.inflate(R.layout.item_autocomplete, null);

            view.setOnClickListener(this);
            // The position is stored as the tag so onClick can map the tapped row back to its
            // item.
            view.setTag(position);

            AsyncImageViewLinear imPoster = (AsyncImageViewLinear) view.findViewById(R.id.poster);

            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            TextView tvSubTitle = (TextView) view.findViewById(R.id.sub_title);

            ShortContentInfo shortContent = getItem(position);

            tvTitle.setText(shortContent.toString());

            ContentUtils.getHeaderString(shortContent);
            tvSubTitle.setText(shortContent.titleString);

            // Two poster URLs from the same content, one built with each suffix, are passed to the
            // image view together with a drawable resource.
            imPoster.setUrl(shortContent.getPoster(postfix),
                    shortContent.getPoster(postfixPreview), R.drawable.item_autocomplete_background);
		}

		return view;
	}

    @Override
    public void onClick(View view) {
        // Depends on the Integer tag that getView set on the row.
        int position = (Integer) view.getTag();
        ShortContentInfo content = getItem(position);

        // With no listener registered, the click does nothing.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view, content);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Public
    // ----------------------------------------------------------------------------------------

    public void setOnItemClickListener(OnItemClickListener<ShortContentInfo> listener) {
        mItemClickListener = listener;
    }

    public void setEmptyItemEnable() {
        isEmptyItemEnable = true;
    }

    public void setEmptyItemDisable() {
        isEmptyItemEnable = false;
    }
}
