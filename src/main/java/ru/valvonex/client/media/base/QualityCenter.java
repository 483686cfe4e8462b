/*
 * Keeps a fixed table of seven video qualities, indexed from 1080p (0) down to low-mobile (6), and
 * tracks per instance which index is current. The table is built once at class load from string
 * resources and the screen size. The current index starts from a stored preference, drops below HD
 * off Wi-Fi, and moves to the nearest offered quality when a list of IviFile entries is matched
 * against the table. getUrl walks from that index toward lower qualities to pick a file and build
 * a VideoUrl, while setQuality stores a new choice and calls every registered OnQualityChange. The
 * table's Quality objects are static and shared, so an isHls value set on them by one instance is
 * seen by all.
 */
package ru.valvonex.client.media.base;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.widget.Toast;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.value.IviFile;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class QualityCenter {
    /**
     * These constants are both positions in qualities and Quality.id values; a larger number means
     * a lower quality, which every upward or downward scan below relies on.
     */
    public static final int QUALITY_HD_1080 = 0;
    public static final int QUALITY_HD = 1;
    public static final int QUALITY_SHQ = 2;
    public static final int QUALITY_HI = 3;
    public static final int QUALITY_MID = 4;
    public static final int QUALITY_LOW = 5;
    public static final int QUALITY_LOW_MOBILE = 6;
    private static final String MP4 = "MP4";
    private static final String HLS = "HLS";
    public static String HD_1080_QUALITY;
    public static String HD_QUALITY;
    public static String SHQ_QUALITY;
    public static String HI_QUALITY;
    @Deprecated
    public static String HQ_QUALITY;
    public static String MID_QUALITY;
    public static String LOW_QUALITY;
    public static String LOW_MOBILE_QUALITY;

    public static Toast toast;

    /**
     * One row of the quality table: display name, short label, and the MP4 and HLS content_format
     * suffixes that identify files of this quality; isHls picks which code getCode returns, and
     * isAvaliable says whether this device offers it.
     */
    public static class Quality extends GrandValue {
        public final int id;
        public final String name;
        public final String shortName;
        public final String mp4Code;
        public final String hlsCode;
        public boolean isHls = false;
        public boolean isAvaliable = true;

        public Quality(int id, String name, String shortName, String mp4Code, String hlsCode) {
            super();
            this.id = id;
            this.name = name;
            this.shortName = shortName;
            this.mp4Code = mp4Code;
            this.hlsCode = hlsCode;
        }

        public String getCode() {
            return isHls ? hlsCode : mp4Code;
        }

        /**
         * Equality and hash go through getCode, so they follow the current isHls flag: an entry
         * compares by its HLS code while isHls is set and by its MP4 code otherwise.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof Quality ? ((Quality) other).getCode().equals(getCode()) : false;
        }

        @Override
        public int hashCode() {
            return getCode().hashCode();
        }

        @Override
        public String toString() {
            return name + " Is available: " + isAvaliable;
        }
    }

    /**
     * Fixed MP4 codes from HD720 down to low-mobile in table order; the 1080 code is not part of
     * this list.
     */
    public static List<String> getQualityArray() {
        List<String> array = new ArrayList<String>();
        array.add(MP4 + "-HD720");
        array.add(MP4 + "-SHQ");
        array.add(MP4 + "-hi");
        array.add(MP4 + "-lo");
        array.add(MP4 + "-mobile");
        array.add(MP4 + "-low-mobile");
        return array;
    }

    public static class Resolution {
        public int width;
        public int height;
        public long square;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
            // Pixel count, computed as long so the product cannot overflow int; for example
            // 1280x720 gives 921600.
            this.square = (long) width * height;
        }
    }

    public static final Resolution HD_1080 = new Resolution(1920, 1080);
    public static final Resolution HD_720 = new Resolution(1280, 720);
    public static final Resolution SHQ = new Resolution(1024, 576);
    public static final Resolution HQ = new Resolution(768, 432);
    public static final Resolution LQ = new Resolution(512, 288);
    public static final Resolution MQ = new Resolution(256, 144);
    public static final Resolution LMQ = new Resolution(170, 96);

    /**
     * Filled by generateQualityArrays; each slot's index equals the id of the Quality stored in
     * it.
     */
    public static final Quality[] qualities = new Quality[7];

    /**
     * Listeners called by both setQuality overloads after a change is accepted.
     */
    private List<OnQualityChange> qualityChanges = new ArrayList<OnQualityChange>();
    /**
     * -1 means not yet loaded; getCurrentQualityNumber replaces it with the stored preference.
     */
    private int currentQuality = -1;
    private static int QUALITY_COUNT;

    /**
     * Reads the display names and marks a quality offered when the screen's pixel count plus 10%
     * exceeds that resolution's pixel count. Example: 800x480 is 384000, plus 38400 gives 422400,
     * which passes hi (331776) and everything below, but not SHQ (589824) or HD (921600).
     */
    private static void generateQualityArrays() {
        Context context = Presenter.getInst().getApplicationContext();
        Point p = BaseUtils.getDisplaySize();
        long display = p.x * p.y;
        long buff = display / 10;
        display += buff;

        HD_1080_QUALITY = context.getString(VideoPlayerResources.R.string.hd_1080_quality);
        HD_QUALITY = context.getString(VideoPlayerResources.R.string.hd_720_quality);
        SHQ_QUALITY = context.getString(VideoPlayerResources.R.string.shq_quality);
        HI_QUALITY = context.getString(VideoPlayerResources.R.string.hi_quality);
        MID_QUALITY = context.getString(VideoPlayerResources.R.string.mid_quality);
        LOW_QUALITY = context.getString(VideoPlayerResources.R.string.low_quality);
        LOW_MOBILE_QUALITY = context.getString(VideoPlayerResources.R.string.low_mobile_quality);

        qualities[QUALITY_HD_1080] = new Quality(QUALITY_HD_1080, HD_1080_QUALITY, "HD1080", MP4 + "-HD1080", HLS + "-VCAS-HD1080");
        // 1080p is never offered
        qualities[QUALITY_HD_1080].isAvaliable = false;
        qualities[QUALITY_HD] = new Quality(QUALITY_HD, HD_QUALITY, "HD720", MP4 + "-HD720", HLS + "-VCAS-HD720");
        qualities[QUALITY_HD].isAvaliable =  display > HD_720.square;
        qualities[QUALITY_SHQ] = new Quality(QUALITY_SHQ, SHQ_QUALITY, "SHQ", MP4 + "-SHQ", HLS + "-VCAS-SHQ");
        qualities[QUALITY_SHQ].isAvaliable =  display > SHQ.square;
        qualities[QUALITY_HI] = new Quality(QUALITY_HI, HI_QUALITY, "hi", MP4 + "-hi", HLS + "-VCAS-hi");
        qualities[QUALITY_HI].isAvaliable =  display > QualityCenter.HQ.square;
        qualities[QUALITY_MID] = new Quality(QUALITY_MID, MID_QUALITY, "lo", MP4 + "-lo", HLS + "-VCAS-lo");
        qualities[QUALITY_MID].isAvaliable = display > QualityCenter.LQ.square;
        qualities[QUALITY_LOW] = new Quality(QUALITY_LOW, LOW_QUALITY, "mobile", MP4 + "-mobile", HLS + "-VCAS-mobile");
        qualities[QUALITY_LOW].isAvaliable = display > QualityCenter.MQ.square;
        qualities[QUALITY_LOW_MOBILE] = new Quality(QUALITY_LOW_MOBILE, LOW_MOBILE_QUALITY, "low-mobile", MP4 + "-low-mobile", HLS + "-VCAS-low-mobile");
        qualities[QUALITY_LOW_MOBILE].isAvaliable = display > QualityCenter.LMQ.square;

        // QUALITY_COUNT is 7 and is the upper bound of the index loops below.
        QUALITY_COUNT = qualities.length;
    }

    static {
        // This runs at class load, so Presenter must already hold an application context and the
        // VideoPlayerResources string ids must be set before QualityCenter is first used.
        generateQualityArrays();
        toast = null;
    }

    /**
     * Loads the stored index (default HD) and, without Wi-Fi, replaces it with the highest offered
     * quality from SHQ down; that replacement is not written to preferences.
     */
    public QualityCenter() {
        currentQuality = getCurrentQualityNumber();
        L.d("Current quality: ", currentQuality);
        if(!BaseUtils.isConnectedWifi(Presenter.getInst().getApplicationContext())) {
            setQualityLowerHd();
        }
    }

    /**
     * Offered entries in table order, highest first; off Wi-Fi, HD and 1080 are removed, so a
     * caller on mobile data sees at most SHQ.
     */
    public static ArrayList<QualityCenter.Quality> getMaxAvailableQualities(){
        ArrayList<Quality> availabliQualities = new ArrayList<Quality>();
        for (Quality qualitie : qualities) {
            if (qualitie.isAvaliable){
                availabliQualities.add(qualitie);
            }
        }
        if (!BaseUtils.isConnectedWifi(Presenter.getInst().getApplicationContext())) {
            Iterator<Quality> iterator = availabliQualities.iterator();
            while (iterator.hasNext()) {
                Quality quality = iterator.next();
                if (quality.id == QualityCenter.QUALITY_HD || quality.id == QualityCenter.QUALITY_HD_1080) {
                    iterator.remove();
                }
            }
        }
        return availabliQualities;
    }

    /**
     * Picks the first offered index from SHQ downward; if none is offered, the current index stays
     * as it was.
     */
    public void setQualityLowerHd() {
        for (int i=QUALITY_SHQ; i<QUALITY_COUNT; i++) {
            if (qualities[i].isAvaliable) {
                currentQuality = i;
                L.d("Current quality: ", currentQuality);
                return;
            }
        }
    }

    private boolean isHLSMode = false;

    /**
     * Only the first file with a non-empty content_format decides the mode; if every format is
     * empty, the earlier mode is kept.
     */
    public void checkHLSMode(IviFile[] files) {
        for (IviFile file : files) {
            if(!TextUtils.isEmpty(file.content_format)) {
                isHLSMode = file.content_format.startsWith(HLS);
                break;
            }
        }
    }

    public boolean isHLSMode() {
        return isHLSMode;
    }

    public void setHLSMode(boolean isHLSMode) {
        this.isHLSMode = isHLSMode;
    }

    /**
     * Names come out in the same order as the entries from getQualityList.
     */
    public List<String> getQualityNames(IviFile[] files) {
        List<String> names = new ArrayList<String>();
        List<Quality> allQ = getQualityList(files);
        for (Quality q : allQ) {
            names.add(q.name);
        }
        return names;
    }

    /**
     * For each offered quality in table order, adds the shared entry once if any file's
     * content_format ends with its HLS or MP4 code, and sets its isHls from the first file that
     * matched. A null array gives an empty list.
     */
    public List<Quality> getQualityList(IviFile[] files) {
        List<Quality> allQ = new ArrayList<Quality>();
        if (files != null) {
            for (int i = 0; i < QUALITY_COUNT; i++) {
                Quality q = qualities[i];
                if(q.isAvaliable) {
                    for (IviFile file : files) {
                        boolean isHls = file.content_format.endsWith(q.hlsCode);
                        boolean isMp4 = file.content_format.endsWith(q.mp4Code);
                        if (isHls || isMp4) {
                            q.isHls = isHls;
                            allQ.add(q);
                            break;
                        }
                    }
                }
            }
        }
        return allQ;

    }

    @Deprecated
    public int getIndex(List<Quality> allQ) {
        return allQ.indexOf(getCurrentFromList(allQ));
    }

    /**
     * First looks from the current index toward lower qualities, then back toward higher ones, and
     * stores the index it lands on. Example: current 2 (SHQ) with a list of HD (1) and hi (3)
     * gives hi; a list holding only HD fails the first pass and gives HD in the second.
     */
    public Quality getCurrentFromList(List<Quality> allQ) {
        Quality quality;

        for (int i=currentQuality; i<QUALITY_COUNT; i++) {
            for (int j=0; j<allQ.size(); j++) {
                if(qualities[i].isAvaliable && qualities[i].id == allQ.get(j).id) {
                    currentQuality = i;
                    L.d("Current quality: ", currentQuality);
                    quality = allQ.get(j);
                    return quality;
                }
            }
        }

        for (int i=currentQuality; i>=0; i--) {
            for (int j=0; j<allQ.size(); j++) {
                if(qualities[i].isAvaliable && qualities[i].id == allQ.get(j).id) {
                    currentQuality = i;
                    L.d("Current quality: ", currentQuality);
                    quality = allQ.get(j);
                    return quality;
                }
            }
        }
        // nothing matched: fall back to the low quality
        quality = new Quality(QUALITY_LOW, LOW_QUALITY, "mobile", MP4 + "-mobile", HLS + "-VCAS-mobile");
        // This object is built fresh rather than taken from qualities, and currentQuality keeps
        // its old value; its isHls follows this instance's HLS mode.
        quality.isHls = isHLSMode();
        return quality;
    }

    /**
     * Checks qualities from the current index toward lower ones and returns the position in allQ
     * of the first display name that matches; -1 when none match.
     */
    public int getIndexFromNames(List<String> allQ) {
        for (int i=currentQuality; i<qualities.length; i++) {
            for (int j=0; j<allQ.size(); j++) {
                if (qualities[i].name.equals(allQ.get(j))) {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * An index past the table is clamped to the last entry; the shared entry's isHls is then set
     * from this instance's HLS mode before it is returned.
     */
    public Quality getCurrentQuality() {
        if (QUALITY_COUNT<=currentQuality) {
            currentQuality = QUALITY_COUNT - 1;
            L.d("Current quality: ", currentQuality);
        }
        Quality quality = qualities[currentQuality];
        quality.isHls = isHLSMode();
        L.e("Current quality : ", quality.getCode());
        return quality;
    }

    public Quality getQuality(int id) {
        Quality quality = null;
        try {
            // Any id outside 0 to 6 throws here and is caught, so the method returns null.
            quality = qualities[id];
        } catch (Exception ignored) {}
        return quality;
    }

    @Deprecated
    public synchronized void setQuantity(String name) {
        setQuality(name);
    }

    /**
     * Looks the name up among display names; an unknown name changes nothing and calls no
     * listener. Unlike the int overload, it does not check isAvaliable.
     */
    public synchronized void setQuality(String name) {
        int q = getQualityId(name);
        if(q != -1) {
            currentQuality = q;
            L.d("Current quality: ", currentQuality);
            PreferencesManager.getInst().put("pref_current_quality", currentQuality);

            for (OnQualityChange qualityChanged : qualityChanges) {
                qualityChanged.onQualityChange();
            }
        }

    }

    /**
     * Only an offered quality is accepted; the index is saved under pref_current_quality so the
     * next QualityCenter starts from it, then listeners are called on the caller's thread.
     */
    public synchronized void setQuality(int id) {
        if(qualities[id].isAvaliable) {
            currentQuality = id;

            L.d("Current quality: ", currentQuality);
            PreferencesManager.getInst().put("pref_current_quality", currentQuality);

            for (OnQualityChange qualityChanged : qualityChanges) {
                qualityChanged.onQualityChange();
            }

        }

    }

    /**
     * Matches display names, so it depends on the strings read from resources at class load.
     */
    private int getQualityId(String name) {
        for (Quality q : qualities) {
            if(q.name.equals(name))
                return q.id;
        }
        return -1;
    }

    public VideoUrl getUrl(IviFile[] files, boolean isAvd) {
        // -1 tells the full overload to use the current index.
        return getUrl(files, -1, isAvd);
    }

    public VideoUrl getUrl(IviFile[] files, int fileQuality, boolean isAvd) {
        return getUrl(files, fileQuality, isAvd, true);
    }
    /**
     * The entry whose MP4 or HLS code the type is. Returns null if no entry matches.
     */
    public static Quality getQuality(VideoUrl videoUrl) {
        for (Quality q : qualities) {
            if (videoUrl.type.equals(q.mp4Code) || videoUrl.type.equals(q.hlsCode)) {
                return q;
            }
        }
        return null;
    }

    /**
     * Either emulation case (emulateQualityAutodecrease while countOfDecreases is still 0, or
     * emulateVerySlowInternet) returns a fixed URL tagged with the current MP4 code and bumps the
     * counter. Otherwise it walks from the requested index toward lower qualities, builds the URL
     * from the first matching file and falls back to files[0]. Example: index 2 with files only
     * for hi and lo returns the hi file. With checkMax false and an index of 7 or more, the result
     * is null.
     */
    public VideoUrl getUrl(IviFile[] files, int fileQuality, boolean isAvd, boolean checkMax) {

        VideoUrl url = null;

        if (BaseBuildConfiguration.emulateQualityAutodecrease && IviMediaPleer.countOfDecreases == 0 || BaseBuildConfiguration.emulateVerySlowInternet) {
            IviMediaPleer.countOfDecreases++;
            url = new VideoUrl();
            url.url = "http://er.ru/hello.mp4";
            url.type = qualities[currentQuality].mp4Code;
        } else {
            L.d("Current quality: ", currentQuality, " Quality from parameter: ", fileQuality);
            int q = (fileQuality == -1) ? currentQuality : fileQuality;
            if((checkMax || q < QUALITY_COUNT)) {
                L.d("Quality count: ", QUALITY_COUNT);
                for (int i = q; i < QUALITY_COUNT; i++) {
                    IviFile file = getFileOfQuality(files, i);
                    if (file != null) {
                        url = fromFile(file, isAvd);
                        break;
                    }
                }
                if (url == null)
                    url = fromFile(files[0], isAvd);
            }
        }
        return url;

    }

    /**
     * Returns null for a quality that is not offered; among matching files an MP4 one is returned
     * at once, otherwise the last matching HLS file.
     */
    public static IviFile getFileOfQuality(IviFile[] files, int q) {
        Quality quality = qualities[q];
        IviFile theFile = null;

        for (IviFile file : files) {

            if (quality.isAvaliable && (file.content_format.endsWith(quality.mp4Code) || file.content_format.endsWith(quality.hlsCode))) {
                if ((file.content_format.startsWith(MP4))) {
                    return file;
                }
                theFile = file;
            }
        }
        return theFile;

    }


    /**
     * The session comes from the file, or from generateSession when it has none; the sessionID
     * query parameter is added only when isAvd is false and the file is not local.
     */
    private static VideoUrl fromFile(IviFile file, boolean isAvd) {
        VideoUrl url = new VideoUrl();
        url.isLocalStorage = file.isLocalStorage;
        url.type = file.content_format;
        url.sessionId = (file.sessionId == null) ? file.generateSession() : file.sessionId;
        url.url = ((isAvd || file.isLocalStorage) ? file.url : file.url + "?sessionID=" + url.sessionId);
        return url;
    }
    /**
     * Lock guarding the first preference load in getCurrentQualityNumber.
     */
    private static Object s = new Object();

    public int getCurrentQualityNumber() {
        return getCurrentQualityNumber(QUALITY_HD);
    }

    /**
     * Reads the preference only while the index is still -1; later calls return the cached value
     * even if the stored preference changes.
     */
    public int getCurrentQualityNumber(int defaultQ) {
        L.d("Current quality: ", currentQuality);
        if (currentQuality == -1) {
            synchronized (s) {
                currentQuality = PreferencesManager.getInst().get("pref_current_quality", defaultQ);
                L.d("Current quality: ", currentQuality);
            }
        }
        return currentQuality;
    }

    public interface OnQualityChange {
        public void onQualityChange();
    }

    /**
     * Adds one because indices grow as quality falls; for example 1 (HD) gives 2 (SHQ).
     */
    public int getLowerQualityThan(int quality) {
        return quality +1;
    }

    public void addOnQualityChange(OnQualityChange onQualityChange) {
        qualityChanges.add(onQualityChange);
    }

    public void removeOnQualityChange(OnQualityChange onQualityChange) {
        qualityChanges.remove(onQualityChange);
    }

    /**
     * Returns its argument unchanged.
     */
    public String generateSessionID(String originSessionId){
        return originSessionId;
    }
}
