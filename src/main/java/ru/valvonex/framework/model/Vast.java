package ru.valvonex.framework.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.client.media.base.QualityCenter;
import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.model.value.IviFile;
import ru.valvonex.framework.utils.L;

/**
 * One level of a VAST response. A wrapper level points to the next level through innerVastLink. An
 * inline level carries the playable data in vastAvd.
 */
public class Vast {
    /**
     * Depth in the wrapper chain. It is 0 for the first response and is set by getChildVast for
     * each fetched child. collectVasts stops following links once this reaches
     * VastHelper.MAX_VAST_INNER_LEVEL.
     */
    public int innerLevel = 0;

    // указатель URL !! на VAST более внутреннего уровня. В случае innerVastLink == null, все файлы и данные достаются из этой ветки.
    public String innerVastLink;

    public VastAvd vastAvd;

    // массив URL из тегов <Impression>
    public String[] impressions;

    /**
     * True when the Ad held a Wrapper rather than an InLine element. Wrapper levels are never
     * turned into an Avd.
     */
    public boolean wrapper = false;

    public ExtensionUrl extUrl;

    public ExtensionTracks extensionTracks;

    /**
     * Returns null when there is no link or the load fails. A null from VastHelper.getVast makes
     * the innerLevel assignment throw, and the catch turns that into a null return as well.
     */
    public Vast getChildVast(final int lastInnerLevel) {
        Vast innerVast = null;
        if (innerVastLink == null) {
            return null;
        }
        try {
            innerVast = VastHelper.getVast(innerVastLink);
            innerVast.innerLevel = lastInnerLevel + 1;
        } catch (Exception ex) {
            L.e(ex);
        }
        return innerVast;
    }

    //=========================================
    // COMPOSITES
    //=========================================
    public static class VastAvd {
        /**
         * These are the type attribute values of Extension elements inside Linear that the parser
         * reads into the fields below.
         */
        public final static String SKIP_TIME = "skipTime";
        public final static String SKIP_AD = "skipAd";
        public final static String ADD_CLICK = "addClick";
        public final static String LINK_TEXT = "linkTxt";
        public final static String IS_CLICKABLE = "isClickable";

        // адреса,обращение (подтверждение?) к которым говорит о том, что реклама проигрывается (и нужно проверять это)
        public List<Tracking> trackings;
        /**
         * Starts non-null so that createFromVastAvd and prepareChildVast can call size() and
         * addAll without a null check. The parser replaces it only when ClickTracking elements
         * exist.
         */
        public List<String> clickTracking = new ArrayList<String>();
        /*
        0+ MediaFiles - Required to specify one or multiple mediaFile elements, each
        pointing to separate media files that are perceived as equivalent by
        the Ad server. Each media file can be then used by the video player
        to select the optimal file to play. The optimal file may be determined
        by comparing the delivery, width, height, bitrate, codec, MIMEType
        attributes with the capabilities and limitations of the video player.
        */

        // id авда
        public int id = 0;
        // время в секундах
        public int skipTime = 0;
        /**
         * Empty by default, so Avd.linkText is never null unless the linkTxt extension holds only
         * blank text.
         */
        public String linkText = "";
        /**
         * Set from a non-empty ClickThrough, then overridable by the isClickable extension.
         */
        public boolean isClickable = false;

        // значение из расширения skipAd
        public String skipAvd = null;
        // значение из расширения addClick
        public String addClick = null;

        // COMPLEX
        public MediaFile[] mediaFile;
        /**
         * ClickThrough URL. It reaches Avd only when isClickable is true.
         */
        public String link = null;
    }

    /**
     * Event names as written in TrackingEvents. Only START through COMPLETE are routed into Avd
     * arrays by createFromVastAvd.
     */
    public static class Tracking {
        public final static String START = "start";
        public final static String FIRST_QUARTLINE = "firstQuartile";
        public final static String THIRD_QUARTILE = "thirdQuartile";
        public final static String MIDPOINT = "midpoint";
        public final static String COMPLETE = "complete";

        public final static String PAUSE = "pause";
        public final static String MUTE = "mute";
        public final static String FULLSCREEN = "fullscreen";
        public String event;
        public String url;
    }


    /**
     * One playable rendition. The parser always fills bitrate, because the comparator that sorts
     * by it would fail on null. duration is the Linear Duration in seconds, shared by all files of
     * one Linear.
     */
    public static class MediaFile {
        public String delivery;
        public Integer bitrate;
        public String width;
        public String height;
        public String type;
        public String url;
        public int duration;
    }

    /**
     * Предназначен для извлечения параметров по тегу Urlmod. Содержит параметры из этого тега
     */
    public static class ExtensionUrl {
        public final static int SCOPE_SESSION = 0;
        public final static int SCOPE_BLOCK = 1;
        public final static int METHOD_REPLACE = 0;
        public final static int METHOD_APPEND = 1;
        public String urlPart;
        public String isFinal;
        /**
         * Both stay -1 when the attribute is missing or holds a value other than the two known
         * ones.
         */
        public int scope = -1;
        public int method = -1;
    }

    /**
     * URL lists from the CustomTracking extension. onVastLoad URLs are requested during parsing.
     */
    public static class ExtensionTracks {
        public ArrayList<String> onVastEmpty;
        public ArrayList<String> onVastLoad;
    }

    /**
     * Skips empty and wrapper levels, so the result can be shorter than the input list. Every Avd
     * gets the same adv_id.
     */
    public static List<Avd> createAvdFromVasts(final List<Vast> avds, final int adv_id) {
        final List<Avd> result = new ArrayList<Avd>();
        for (Vast vast : avds) {
            if (!VastHelper.isEmpty(vast) && !vast.wrapper) {
                final Avd avd = createFromVastAvd(vast, adv_id);
                result.add(avd);
            }
        }
        return result;
    }

    /**
     * Создает значение Avd из параметров внутренней (самой верхней) вастки
     */
    public static Avd createFromVastAvd(Vast vast, int adv_id) {
        // Returns null for a null, empty or wrapper level.
        Avd outerAvd = null;
        if (!VastHelper.isEmpty(vast) && !vast.wrapper) {
            VastAvd vastAvd = vast.vastAvd;
            outerAvd = new Avd();
            outerAvd.id = adv_id;
            outerAvd.linkText = vastAvd.linkText;
            outerAvd.link = vastAvd.isClickable ? vastAvd.link : null;
            // A skipTime of zero or less means the ad cannot be skipped.
            outerAvd.can_skip = vastAvd.skipTime > 0;
            outerAvd.skipTime = vastAvd.skipTime;

            outerAvd.click_tracking = new String[vastAvd.clickTracking.size()];
            outerAvd.click_tracking = vastAvd.clickTracking.toArray(outerAvd.click_tracking);

            if (vastAvd.mediaFile != null) {
                outerAvd.files = new IviFile[vastAvd.mediaFile.length];
                L.dTag("AVD", "Avd files count is ", vastAvd.mediaFile.length);
                // mediaFile is sorted by ascending bitrate, and qualities are handed out from the
                // end of qualityArray backwards. With qualities [a,b,c] and 4 files, the files get
                // c,b,a,a, because indexes below 0 stay at entry 0. qualityArray must not be
                // empty.
                List<String> qualityArray = QualityCenter.getQualityArray();
                int quality_indx = qualityArray.size() - 1;
                for (int i = 0; i < vastAvd.mediaFile.length; i++) {
                    outerAvd.files[i] = new IviFile();
                    outerAvd.files[i].url = vastAvd.mediaFile[i].url;
                    outerAvd.files[i].content_format = quality_indx < 0 ? qualityArray.get(0) : qualityArray.get(quality_indx);
                    // Each pass overwrites duration. All files of one Linear carry the same value,
                    // so the last one is enough.
                    outerAvd.duration = vastAvd.mediaFile[i].duration;
                    quality_indx--;
                }
            } else {
                L.dTag("AVD", "Avd files are empty");
                outerAvd.files = new IviFile[0];
            }

            // When trackings is null, impressions are not copied either, and every px_ field keeps
            // whatever Avd starts with.
            if (vastAvd.trackings != null) {
                // считаем, что в авдшку приходит неупорядоченный список tracking, преобразуем его в упорядоченный
                List<String> px_audit = new ArrayList<String>();
                List<String> px_audit_25 = new ArrayList<String>();
                List<String> px_audit_50 = new ArrayList<String>();
                List<String> px_audit_75 = new ArrayList<String>();
                List<String> px_audit_100 = new ArrayList<String>();

                // Events outside the five known ones are dropped. Duplicate URLs are kept in their
                // original order.
                for (Tracking tracking : vastAvd.trackings) {
                    if (Tracking.START.equals(tracking.event)) {
                        px_audit.add(tracking.url);
                    } else if (Tracking.FIRST_QUARTLINE.equals(tracking.event)) {
                        px_audit_25.add(tracking.url);
                    } else if (Tracking.MIDPOINT.equals(tracking.event)) {
                        px_audit_50.add(tracking.url);
                    } else if (Tracking.THIRD_QUARTILE.equals(tracking.event)) {
                        px_audit_75.add(tracking.url);
                    } else if (Tracking.COMPLETE.equals(tracking.event)) {
                        px_audit_100.add(tracking.url);
                    }
                }

                // В px_vast_audit также попадают урлы из тега <Impression>, если такие имеются
                if (vast.impressions != null && vast.impressions.length > 0) {
                    for (int i = 0; i < vast.impressions.length; i++) {
                        if (!TextUtils.isEmpty(vast.impressions[i])) {
                            px_audit.add(vast.impressions[i]);
                        }
                    }
                }
                outerAvd.px_vast_audit = px_audit.toArray(new String[px_audit.size()]);
                outerAvd.px_audit_25 = px_audit_25.toArray(new String[px_audit_25.size()]);
                outerAvd.px_audit_50 = px_audit_50.toArray(new String[px_audit_50.size()]);
                outerAvd.px_audit_75 = px_audit_75.toArray(new String[px_audit_75.size()]);
                outerAvd.px_audit_100 = px_audit_100.toArray(new String[px_audit_100.size()]);
            }
        }
        return outerAvd;
    }
}
