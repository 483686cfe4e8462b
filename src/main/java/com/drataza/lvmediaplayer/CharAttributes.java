package com.drataza.lvmediaplayer;

/**
 * Display mode and color shared by subtitle character attributes.
 */
public class CharAttributes {

    // ***** Other fields.
	private byte displayMode;
	private int color;
	
	/**
	 * Values are fixed at construction; no setters exist.
	 */
	public CharAttributes(byte displayMode, int color) {
		this.displayMode = displayMode;
		this.color = color;
	}
	
	/**
	 * Overridden by the foreground and background subclasses, which both just call this.
	 */
	public int getColor() {
		return this.color;
	}
	
	public byte getDisplayMode() {
		return this.displayMode;
	}
}
