/*
 * Background attributes of a subtitle character: the display mode and color kept by
 * CharAttributes, plus a transparency level stored as a char.
 */
package com.drataza.lvmediaplayer;

public final class BackgroundCharAttributes extends CharAttributes{

    // ***** Other fields.
    private char transparencyLevel;
    
	/**
	 * @param displayMode
	 * @param color
	 * @param transparencyLevel
	 */
	public BackgroundCharAttributes(byte displayMode, int color, char transparencyLevel) {
		super(displayMode, color);
		
		// No range check is made; the subtitle constants span 0x00 to 0xFF.
		this.transparencyLevel = transparencyLevel;
	}
	
	
	@Override
	public final int getColor() {
		return super.getColor();
	}
	
	@Override
	public final byte getDisplayMode() {
		return super.getDisplayMode();
	}
	
	public final char getTransparencyLevel() {
		return transparencyLevel;
	}
}
