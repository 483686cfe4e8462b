/*
 * Holds one AmazonInsights object for the process, made lazily under the class lock.
 */
package ru.valvonex.framework.utils;

import com.amazon.insights.AmazonInsights;

import ru.valvonex.framework.BaseBuildConfiguration;

public class AmazonUtils {

    private static AmazonInsights sAmazon;

    /**
     * Created on first use; null while Amazon is disabled.
     */
    public static synchronized AmazonInsights getAmazon() {
        // The flag is checked on every call while sAmazon is null, so the object is created on the
        // first call after the flag is set.
        if (sAmazon == null && BaseBuildConfiguration.isAmazonEnabled) {
            sAmazon = new AmazonInsights();
        }
        return sAmazon;
    }
}
