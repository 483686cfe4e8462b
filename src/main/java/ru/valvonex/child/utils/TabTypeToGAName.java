/*
 * Maps a tab type name to a path segment, so "Programs" gives "/shows". Any other name gives an
 * empty string.
 */
package ru.valvonex.child.utils;

public abstract class TabTypeToGAName {
	public static String getGAParametrName(String tabType){
		String gaParametrName="";

		if(tabType.equals("Animation"))
			gaParametrName="/animation";
		else if(tabType.equals("Movies"))
			gaParametrName="/movies";
		else if(tabType.equals("Programs"))
			gaParametrName="/shows";
		else if(tabType.equals("Serials"))
			gaParametrName="/series";
		return gaParametrName;
	}
}
