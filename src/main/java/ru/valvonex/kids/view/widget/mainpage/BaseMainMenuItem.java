/*
 * Shared base for main-menu entries. The four ITEM_ constants identify each entry, and the static
 * itemSelected holds the single entry that both the adapter and the items compare by reference to
 * decide which one is highlighted.
 */
package ru.valvonex.kids.view.widget.mainpage;

import ru.valvonex.kids.view.IListItem;

public abstract class BaseMainMenuItem implements IListItem {

	// --------------------------------------------------------------------------------
	// Static | types
	// --------------------------------------------------------------------------------
	
	public static final int ITEM_CATALOG = 0;
	public static final int ITEM_DOWNLOADS = 1;
	public static final int ITEM_FAVORITE = 2;
	public static final int ITEM_SETTINGS = 3;
	
	// --------------------------------------------------------------------------------
	// Static | members
	// --------------------------------------------------------------------------------
	
	public static IListItem itemSelected = null;	
}
