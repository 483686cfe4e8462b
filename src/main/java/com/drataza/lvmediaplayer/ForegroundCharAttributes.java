/*
 * Adds a font style byte to the display mode and color held in CharAttributes; the two final
 * overrides only delegate to the superclass.
 */
package com.drataza.lvmediaplayer;

/**
 * Foreground attributes of subtitle characters.
 */
public final class ForegroundCharAttributes extends CharAttributes {

    // ***** Other fields.
    private byte fontStyle;
    
    public ForegroundCharAttributes(byte displayMode, int color, byte fontStyle) {
        super(displayMode, color);

        // Stored as given, with no check that only the FontStyle bits are set.
        this.fontStyle = fontStyle;
    }


    @Override
    public final int getColor() {
        return super.getColor();
    }

    @Override
    public final byte getDisplayMode() {
        return super.getDisplayMode();
    }

    public final byte getFontStyle() {
        return fontStyle;
    }
}
