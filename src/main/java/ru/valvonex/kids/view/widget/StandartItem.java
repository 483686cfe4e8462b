/*
 * Builds rows for a side menu: a standard row with an optional left icon and colored text, and
 * SpaceItem, an empty spacer row. getType tells the list which of the TYPE_COUNT layouts a row
 * uses, so a recycled view passed to getView is of the matching kind.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.child.R;
import ru.valvonex.framework.view.BaseMenuItem;

public class StandartItem extends BaseMenuItem {
	/**
	 * As a color int, -1 is opaque white, so the default text color is white.
	 */
	public static final int COLOR_DEFAULT = -1;

	public static final int TYPE_STANDART_ITEM = 0x00;
	public static final int TYPE_SPACE_ITEM = 0x01;
	public static final int TYPE_COUNT = 0x02;
	
	private String text = null;
	private int iconRes = 0;
	private int color;
	
	public StandartItem(int res, String text, int color) {
		this.iconRes = res;
		this.text = text;
		this.color = color;
	}
	
	public StandartItem(int res, String text) {
		this(res, text, COLOR_DEFAULT);
	}
	
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int getType() {
		return TYPE_STANDART_ITEM;
	}

	@Override
	public View getView(LayoutInflater inflater, View v) {
		// Inflates the row and caches its child views in a Tag on first use; recycled rows reuse
		// that Tag.
		Tag t;
		if (v == null) {
			v = inflater.inflate(R.layout.main_menu_standart_item, null);
			t = new Tag();
			t.textView = (TextView) v.findViewById(R.id.text_view);
			t.leftIcon = (ImageView) v.findViewById(R.id.left_icon);
			v.setTag(t);
		} else
			t = (Tag) v.getTag();

        final Context context = Presenter.getInst().getApplicationContext();
		// Resource ids of 0 or less give no icon; setting null also clears an icon left by a
		// recycled row.
		final Drawable d = (iconRes > 0) ? context.getResources().getDrawable(iconRes) : null;
		t.leftIcon.setImageDrawable(d);
		t.textView.setText(text);
		t.textView.setTextColor(color);

		return v;
	}
	
	class Tag {
		TextView textView = null;
		ImageView leftIcon = null;
	}
	
	public static class SpaceItem extends BaseMenuItem {

		@Override
		public int getType() {
			return TYPE_SPACE_ITEM;
		}

		@Override
		public View getView(LayoutInflater inflater, View v) {
			if (v == null) {
				v = inflater.inflate(R.layout.main_menu_space_item, null);
			}
			return v;
		}
		
	}
}
