/*
 * Main-menu entry that draws itself as one row with a title and an icon above it. The title text,
 * icon and text color are chosen from its type constant and from whether it is the shared
 * itemSelected. getView reuses a row it is given through a ViewHolder kept in the view's tag, and
 * the private lookups map each of the four types to resources.
 */
package ru.valvonex.kids.view.widget.mainpage;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.kids.view.widget.DINAlternateBoldTextView;

public class MainMenuItem extends BaseMainMenuItem {
	
	// --------------------------------------------------------------------------------
	// Inner | types
	// --------------------------------------------------------------------------------

	private class ViewHolder {
		TextView title;
	}
	
	// --------------------------------------------------------------------------------
	// Members
	// --------------------------------------------------------------------------------
	
	private final int mType;
	
	// --------------------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------------------
	
	public MainMenuItem(int type) {
		mType = type;
	}

	// --------------------------------------------------------------------------------
	// IListItem
	// --------------------------------------------------------------------------------

    @Override
    public int getType() {
        return mType;
    }
	
	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// title view is cached in a holder stored as the tag; later calls then skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_main_menu, null);
			holder = new ViewHolder();
			holder.title = (DINAlternateBoldTextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			// Relies on every recycled row having been made by this method, because the tag is
			// cast straight to ViewHolder.
			holder = (ViewHolder)convertView.getTag();
		}
		
		boolean isSelected;
		// Identity check against the static shared selection, so only the exact instance stored
		// there is drawn as selected.
		if (itemSelected == this) {
			isSelected = true;
		} else {
			isSelected = false;
		}
		holder.title.setText(getTitleRes(mType));
		// The icon goes in the top compound-drawable slot, so it shows above the title text.
		holder.title.setCompoundDrawablesWithIntrinsicBounds(0, getIconResource(mType, isSelected), 0, 0);
		holder.title.setTextColor(getTextColor(convertView.getContext().getResources(), mType, isSelected));
		return convertView;
	}
	
	// --------------------------------------------------------------------------------
	// Private
	// --------------------------------------------------------------------------------

	private int getIconResource(int type, boolean isSelected) {
		// This default, the selected catalog icon, is what any type outside the four constants
		// gets; for example, type 7 returns it whatever isSelected is.
		int backgroundResource = R.drawable.main_menu_icon_catalog_selected;
		switch (type) {
		case BaseMainMenuItem.ITEM_CATALOG:
			if (isSelected) {
				backgroundResource = R.drawable.main_menu_icon_catalog_selected;
			} else {
				backgroundResource = R.drawable.main_menu_icon_catalog_unselected;
			}
			
			break;
		case BaseMainMenuItem.ITEM_DOWNLOADS:
			if (isSelected) {
				backgroundResource = R.drawable.main_menu_icon_download_selected;
			} else {
				backgroundResource = R.drawable.main_menu_icon_download_unselected;
			}
			
			break;
		case BaseMainMenuItem.ITEM_FAVORITE:
			if (isSelected) {
				backgroundResource = R.drawable.main_menu_icon_favorite_selected;
			} else {
				backgroundResource = R.drawable.main_menu_icon_favorite_unselected;
			}
			
			break;
		case BaseMainMenuItem.ITEM_SETTINGS:
			if (isSelected) {
				backgroundResource = R.drawable.main_menu_icon_settings_selected;
			} else {
				backgroundResource = R.drawable.main_menu_icon_settings_unselected;
			}
			
			break;
		}
		return backgroundResource;
	}

	private int getTitleRes(int type) {
		// Stays 0 for a type other than the four constants.
		int resId = 0;
		switch (type) {
		case BaseMainMenuItem.ITEM_CATALOG:
			resId = R.string.main_menu_item_catalog;
			break;
		case BaseMainMenuItem.ITEM_DOWNLOADS:
			resId = R.string.main_menu_item_downloads;
			break;
		case BaseMainMenuItem.ITEM_FAVORITE:
			resId = R.string.main_menu_item_favorite;
			break;
		case BaseMainMenuItem.ITEM_SETTINGS:
			resId = R.string.main_menu_item_settings;			
			break;
		}
		return resId;
	}
	
	/**
	 * The type argument is not used here. Only isSelected chooses between the selected color
	 * resource and white, which is read as a string and parsed into an ARGB int.
	 */
	private int getTextColor(Resources res, int type, boolean isSelected) {
		String colorString;
		if (isSelected) {
			colorString = res.getString(R.color.main_menu_text_color_selected);
		} else {
			colorString = res.getString(android.R.color.white);
		}
		return Color.parseColor(colorString);
	}

}
