/*
 * Holds the per-playback identifiers and ad timing that the content and ad helpers share,
 * persisting uid and last-ad times in private SharedPreferences. The constructor reads the stored
 * uid or creates one (cached in the static staticUid for later instances), builds watchId and
 * loads the stored timestamps. writeLastAdv updates those times whenever an ad is watched, and
 * getAdvLastByType turns them into elapsed seconds for the ad request.
 */
package ru.valvonex.child.ui.player.da;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import org.json.JSONObject;

import ru.valvonex.child.data.Adv;

public class DAContext {

    private static final String PREF_NAME = "ru.valvonex.child.da";
    private static final String ADV_TAG = "last.adv.time";
    private static final String PREROLL_TAG = "last.preroll.time";
    private static final String MIDROLL_TAG = "last.midroll.time";
    private static final String PAUSEROLL_TAG = "last.pauseroll.time";
    private static final String POSTROLL_TAG = "last.postroll.time";
    private static final String UID_TAG = "uid";

    /**
     * tnsId enables the counter hits in DAContentHelper only when it is non-null.
     */
    public String tnsId = null;
    public String gaId = null;

    public String siteId = null;
    public String uid = null;
    public String watchId = null;

    /** Contentid ролика */
    public int contentId;

    /** Время последнего объявления */
    public long lastAdvTime = 0;
    public long lastPrerollTime = 0;
    public long lastMidrollTime = 0;
    public long lastPauserollTime = 0;
    public long lastPostrollTime = 0;

    /** Флаг того, что репорт просмотра контента посылался */
    public boolean contentWatchedSend = false;

    /** Хранение состояния */
    private SharedPreferences mPrefs;

    /**
     * Process-wide cache: only the first instance with no cached value reads preferences; later
     * instances reuse it.
     */
    public static String staticUid = null;

    public DAContext(Context context, int contentId) {
        this.contentId = contentId;

        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        long time = System.currentTimeMillis();
        if (staticUid == null) {
            staticUid = mPrefs.getString(UID_TAG, null);
        }
        uid = staticUid;
        if (uid == null) {
            Random random = new Random();
            // A random int times the current millis, whose product may wrap, taken as an absolute
            // value and written as a decimal string.
            uid = String.valueOf(Math.abs(System.currentTimeMillis() * random.nextInt()));
            // запишем значение uid в memory, чтобы не обращаться к preferences
            staticUid = uid;
            // commit writes synchronously, so the new uid is stored before the constructor goes
            // on.
            mPrefs.edit().putString(UID_TAG, uid).commit();
        }

        // Example: contentId 77, uid "123" and time 5000 give "77_123_5000"; time is taken at the
        // start of the constructor.
        this.watchId = new StringBuilder().append(this.contentId).append("_")
                .append(this.uid).append("_").append(time).toString();

        // A stored value of 0 means no ad of that kind was recorded; the request builders leave
        // such times out.
        lastAdvTime = mPrefs.getLong(ADV_TAG, 0);
        lastPrerollTime = mPrefs.getLong(PREROLL_TAG, 0);
        lastMidrollTime = mPrefs.getLong(MIDROLL_TAG, 0);
        lastPauserollTime = mPrefs.getLong(PAUSEROLL_TAG, 0);
        lastPostrollTime = mPrefs.getLong(POSTROLL_TAG, 0);
    }

    /**
     * Запись факта показа рекламы
     *
     * @param advType
     */
    public void writeLastAdv(Adv.AdvType advType) {
        // The general time is always updated, while a per-type time changes only for the four
        // listed types; any other type touches only the general one.
        lastAdvTime = System.currentTimeMillis();
        mPrefs.edit().putLong(ADV_TAG, lastAdvTime).commit();
        if (advType == Adv.AdvType.preroll) {
            lastPrerollTime = System.currentTimeMillis();
            mPrefs.edit().putLong(PREROLL_TAG, lastPrerollTime).commit();
        } else if (advType == Adv.AdvType.midroll) {
            lastMidrollTime = System.currentTimeMillis();
            mPrefs.edit().putLong(MIDROLL_TAG, lastMidrollTime).commit();
        } else if (advType == Adv.AdvType.pauseroll) {
            lastPauserollTime = System.currentTimeMillis();
            mPrefs.edit().putLong(PAUSEROLL_TAG, lastPauserollTime).commit();
        } else if (advType == Adv.AdvType.postroll) {
            lastPostrollTime = System.currentTimeMillis();
            mPrefs.edit().putLong(POSTROLL_TAG, lastPostrollTime).commit();
        }
    }

    /**
     * Возвращает последние времена указанных типов рекламы (если поле == 0 значит еще не было)
     */
    public JSONObject getAdvLastByType() {
        // Example: lastMidrollTime 120 000 ms before now puts "midroll": 120. Types still at 0 are
        // left out, so with no ads the object is empty.
        JSONObject res = new JSONObject();
        try {
            if (lastPrerollTime > 0)
                res.put("preroll", (System.currentTimeMillis() - lastPrerollTime) / 1000);
            if (lastMidrollTime > 0)
                res.put("midroll", (System.currentTimeMillis() - lastMidrollTime) / 1000);
            if (lastPauserollTime > 0)
                res.put("pauseroll", (System.currentTimeMillis() - lastPauserollTime) / 1000);
            if (lastPostrollTime > 0)
                res.put("postroll", (System.currentTimeMillis() - lastPostrollTime) / 1000);
        } catch (Throwable e) {}
        return res;
    }
}
