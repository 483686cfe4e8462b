/*
 * Public static booleans that are not final, so code can change them at run time; each reader sees
 * the value held at the moment it reads.
 */
package ru.valvonex.kids.utils;

import ru.valvonex.framework.BaseBuildConfiguration;

/**
 * The kids program's build switches, on top of the framework's.
 */
public class BuildConfiguration extends BaseBuildConfiguration {

    /** Asks the server whether the device's location may watch (geocheck) before playing or downloading. */
    public static boolean needCountryCheck = true;
    /**
     * True by default; nothing here reads it.
     */
    public static boolean showStartScreen = true;
    /** Debug: shows each error dialog once on start. */
    public static boolean showErrorDialogOnStart = false;
    /** Debug: shows the user guide on every start, not only the first. */
    public static boolean alwaysShowUserGuide = false;
    /**
     * True by default; nothing here reads it.
     */
    public static boolean showPromoAnimation = true;
    /** Debug: searches a fixed word instead of the typed text. */
    public static boolean setFixedSearchWord = false;
}
