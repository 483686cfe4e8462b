/*
 * Shared base for settings list rows: type codes returned by getType, plus one static slot holding
 * the currently selected row.
 */
package ru.valvonex.kids.view.widget.settings;

import ru.valvonex.kids.view.IListItem;

public abstract class BaseSettingsItem implements IListItem {

    public static IListItem itemSelected = null;

    public static final int ITEM_DOWNLOAD = 0;
	public static final int ITEM_HELP = 1;
	public static final int ITEM_PROFILE = 2;
	public static final int ITEM_AGREEMENT = 3;
	public static final int ITEM_SPACE = 4;
    public static final int ITEM_DETAIL = 5;
}
