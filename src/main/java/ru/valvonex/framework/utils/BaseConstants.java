/*
 * Static values read across the application: the subsite numbers and version sent to servers,
 * user-agent strings built once from the device's release and model, platform names, and the
 * social networks' ids and keys. APP_INFO is the one mutable part: its platform starts as the
 * phone subsite, and setPlatform changes it for every reader.
 */
package ru.valvonex.framework.utils;

import android.os.Build;

import ru.valvonex.framework.model.IAppInfo;

/**
 * The application's identity towards the servers (subsite, version, user agents) and the keys of
 * the social networks.
 */
public class BaseConstants {

    public static final int SUBSITE_PHONE = 213;
    public static final int SUBSITE_TABLET = 212;
    public static final int APP_VERSION = 1;

    /**
     * The phone subsite until the subsite of this device is known (kids PartnerUtils.retrieveSubsite).
     */
    public static final AppInfo APP_INFO = new AppInfo();

    /**
     * Built once at class load; with release R and model M it reads "Kids/1 (Android R; M)".
     */
    public static final String USER_AGENT = "Kids/" + APP_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    /**
     * A browser-style agent that carries the same device details.
     */
    public static final String USER_AGENT_AVD = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";

    public static final String TNS_TAB_PLATFORM = "kids_android_tablet";
    public static final String TNS_PHONE_PLATFORM = "kids_android_phone";

    public static final String VKONTAKTE_APP_ID = "YOUR_VKONTAKTE_APP_ID";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String[] BASE_PERMISSIONS = {"email", "publish_actions"};
    public static final String MAIL_ID = "YOUR_MAIL_ID";
    public static final String MAIL_PRIVATE_KEY = "YOUR_MAIL_PRIVATE_KEY";
    public static final String ODNOKLASSNIKI_APP_ID = "YOUR_ODNOKLASSNIKI_APP_ID";
    public static final String ODNOKLASSNIKI_SECRET_KEY = "YOUR_ODNOKLASSNIKI_SECRET_KEY";
    public static final String ODNOKLASSNIKI_PRIVATE_KEY = "YOUR_ODNOKLASSNIKI_PRIVATE_KEY";

    /**
     * OAuth consumer key and secret per social service, indexed by Service.type: 0 VK, 1 Facebook,
     * 2 Twitter, 3 Odnoklassniki, 4 Mail.ru.
     */
    public static final String[] CONSUMER_KEYS = {VKONTAKTE_APP_ID, FACEBOOK_APP_ID, "YOUR_TWITTER_CONSUMER_KEY",
            ODNOKLASSNIKI_APP_ID, MAIL_ID};
    /**
     * Must keep the same length and order as CONSUMER_KEYS, since both are read with the same
     * index.
     */
    public static final String[] CONSUMER_SECRET = {"YOUR_VKONTAKTE_SECRET", "YOUR_FACEBOOK_SECRET",
            "YOUR_TWITTER_CONSUMER_SECRET", ODNOKLASSNIKI_SECRET_KEY, MAIL_PRIVATE_KEY};

    /**
     * Marks the classes that work with the social networks' keys.
     */
    public interface SocialKeys {
    }

    public static class AppInfo implements IAppInfo {
        /**
         * volatile so that a platform set on one thread is seen by other threads reading the
         * shared APP_INFO.
         */
        private volatile int mPlatform = SUBSITE_PHONE;

        @Override
        public int getVersion() {
            return APP_VERSION;
        }

        @Override
        public int getPlatform() {
            return mPlatform;
        }

        /**
         * The ad server's name of the subsite, e.g. "s213".
         */
        @Override
        public String getAdvPlatform() {
            return "s" + mPlatform;
        }

        public void setPlatform(int platform) {
            mPlatform = platform;
        }
    }
}
