/*
 * Menu row base with an empty click hook and a shared static selection.
 */
package ru.valvonex.framework.view;

public abstract class BaseMenuItem implements IListItem {
	
	public static IListItem itemSelected = null;
	
	public void onCLick(){
		
	}
	
}
