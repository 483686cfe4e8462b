/*
 * Reads and writes the video quality setting as the enum constant's toString under the preference
 * key pref_quality.
 */
package ru.valvonex.kids.view.widget.settings;

import com.hippoapp.asyncmvp.core.PreferencesManager;

public class QualityManager {

    /**
     * @return качество видео в настройках, по умолчанию HIGH
     */
    public static Quality getQuality() {
        String strQuality = PreferencesManager.getInst().get("pref_quality", Quality.HIGH.toString());
        // A missing key yields HIGH through the default, but a stored string matching none of LOW,
        // MID or HIGH falls through to LOW.
        Quality quality = Quality.LOW;
        if (strQuality.equals(Quality.LOW.toString())) {
            quality = Quality.LOW;
        } else if (strQuality.equals(Quality.MID.toString())) {
            quality = Quality.MID;
        }else if (strQuality.equals(Quality.HIGH.toString())) {
            quality = Quality.HIGH;
        }
        return quality;
    }

    /**
     * меняет параметр качества видео в настройках
     */
    public static void setQuality(Quality quality){
        PreferencesManager.getInst().put("pref_quality", quality.toString());
    }

}
