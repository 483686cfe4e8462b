/*
 * A season of a serial: its id, its episode count and whether all episodes have been loaded.
 */
package ru.valvonex.child.data;

import java.io.Serializable;

public class Season implements Serializable {
	private static final long serialVersionUID = 6540042907894757019L;
	
	/**
	 * The constructor always replaces this -1 default.
	 */
	public int id = -1;
	public int seriesCount;
	public boolean isAllSeriesLoad;
	
	public Season(int id) {
		this.id = id;
	}
}
