/*
 * Inflates item_favorite_empty once and reuses it through convertView. On every getView it
 * rebuilds the text from mTextResId and runs each SpanImage through ImageSpanUtils over the same
 * SpannableString, so each kind of marker in the string is turned into an image.
 */
package ru.valvonex.kids.view.widget.favorites;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.kids.view.IListItem;

/**
 * Row shown when there are no favorites: the message of the given string, with its markers drawn
 * as images.
 */
public class ListItemFavoriteEmpty implements IListItem {

	private final int mTextResId;

	public ListItemFavoriteEmpty(int textResId) {
		mTextResId = textResId;
	}

	@Override
	public int getType() {
		return TYPE_ITEM_FAVORITE_EMPTY;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_favorite_empty, null);
		}
		String text = inflater.getContext().getString(mTextResId);
		SpannableString ss = new SpannableString(text);
		// Each pass adds the spans for one SpanImage, matched against the plain text.
		for (SpanImage spanImage : SpanImage.values()) {
			ImageSpanUtils.setImagesSpan(inflater.getContext(), ss, text, spanImage);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(ss);
		return convertView;
	}
}
