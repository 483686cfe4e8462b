package ru.valvonex.kids.utils;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;

/**
 * One static helper that sets the shared request info from BaseUtils.isTablet; calling it again
 * sets the same value.
 */
public class PartnerUtils {

    /**
     * Sets the subsite that the requests name (BaseConstants.APP_INFO) from the device type:
     * tablets and phones are separate subsites.
     */
    public static void retrieveSubsite() {
        BaseConstants.APP_INFO.setPlatform(BaseUtils.isTablet() ? BaseConstants.SUBSITE_TABLET : BaseConstants.SUBSITE_PHONE);
    }
}
