/*
 * Holds a foreground and a background attribute object for subtitle characters and exposes their
 * fields through flat getters; the constants give the byte and char values those fields take.
 */
package com.drataza.lvmediaplayer;

/**
 * Contains the structure that describes the style that should be applied to subtitle characters.
 */
public class LVSubtitleCharAttributes {

    // ***** Static fields.
	public static final byte DisplayMode_Caption_On = 0x01;
	/**
	 * Display modes are plain values 0, 1 and 2, not bits.
	 */
	public static final byte DisplayMode_Caption_On_Flash = 0x02;
	public static final byte DisplayMode_Caption_Off = 0x00;

	/**
	 * Font styles are distinct single bits, so they can be OR-ed together: Italic | Bold gives
	 * 0x06.
	 */
	public static final byte FontStyle_None = 0x00;
	public static final byte FontStyle_Underline = 0x01;
	public static final byte FontStyle_Italic = 0x02;
	public static final byte FontStyle_Bold = 0x04;
	public static final byte FontStyle_Strikethrough = 0x08;

	/**
	 * Transparency is a char from 0x00 to 0xFF; Medium, at 0x80, is 128 of 255.
	 */
	public static final char Transparency_Full = 0xFF;
	public static final char Transparency_Medium = 0x80;
	public static final char Transparency_None = 0x00;

	// ***** Other fields.
	private BackgroundCharAttributes background; 
	private ForegroundCharAttributes foreground;

	/**
	 * Both attribute objects are built here, and every getter below reads through them.
	 */
	public LVSubtitleCharAttributes(byte foregroundDisplayMode, int foregroundColor, byte foregroundFontStyle, byte backgroundDisplayMode, int backgroundColor, char backgroundTransparencyLevel) {
		this.foreground = new ForegroundCharAttributes(foregroundDisplayMode, foregroundColor, foregroundFontStyle);
		this.background = new BackgroundCharAttributes(backgroundDisplayMode, backgroundColor, backgroundTransparencyLevel);
	}
	

	/**
	 * The background getters delegate to the BackgroundCharAttributes built in the constructor.
	 */
	public int getBackgoundColor() {
		return background.getColor();
	}
	
	public byte getBackgoundDisplayMode() {
		return background.getDisplayMode();
	}
	
	public char getBackgoundTransparencyLevel() {
		return background.getTransparencyLevel();
	}
	
	public int getForegroundColor() {
		return foreground.getColor();
	}
	
	public byte getForegroundDisplayMode() {
		return foreground.getDisplayMode();
	}
	
	public byte getForegroundFontStyle() {
		return foreground.getFontStyle();
	}
	
	
	public void setCharBackgroundAttributes(byte backgroundDisplayMode, int backgroundColor, char backgroundTransparencyLevel) {
		
	}

	
	public void setCharForegroundAttributes(byte foregroundDisplayMode, int foregroundColor, byte foregroundFontStyle) {
		
	}

}
