package ru.valvonex.kids.utils;

import ru.valvonex.framework.utils.BaseConstants;

/**
 * Kids-level constants: version codes sent by device type, the framework's base permission list,
 * and a preference key.
 */
public class Constants {

    /** Sent as app_version by the kids requests, by device type. */
    public static final int APPLICATION_VERSION_PHONE = BaseConstants.APP_VERSION;
    /**
     * One above the phone value.
     */
    public static final int APPLICATION_VERSION_TABLET = BaseConstants.APP_VERSION + 1;

    /**
     * The same array as BaseConstants.BASE_PERMISSIONS, not a copy, so a change to either shows in
     * both.
     */
    public static final String[] BASE_PERMISSIONS = BaseConstants.BASE_PERMISSIONS;

    /** Preference: true until the first start has been reported as an activation. */
    public static final String ACTIVATION_ID = "pref_activation";
}
