/*
 * Names the screens and events used for analytics and wraps the inherited GAHelper calls for this
 * app. Each track method forwards an Event to trackAction with a fixed category label such as
 * Player or Favorites. initialize fills the third argument of the base initialize with an empty
 * string.
 */
package ru.valvonex.kids.model;

import android.content.Context;

import ru.valvonex.framework.model.GAHelper;

public class GAHelperKids extends GAHelper {

    // Screen names (lower case alphabet).
    // Separator is '_'.
    public enum Screen {
        startscreen,
        index,
        downloads,
        downloads_compilation,
        favorites,
        settings,
        settings_downloads,
        settings_feedback,
        settings_profile,
        settings_login,
        settings_agreement,
        fvod_promo,
        search,
        selection,
        compilation,
    }

    // Event names (lower case alphabet).
    // Separator is '_'.
    public enum Event {
        player,
        addfav,
        delfav,
        downlaod, //Oops -- a typo
        deletevideo,
        trytodownload,
        buy_download_sub,
        add_to_fav,
        try_buy_fav_sub,
        buy_fav_sub,
        buy_ad_sub,
        try_buy_ad_sub,
        auth,

    }

    /**
     * Declares no constants, so the only value of this type is null.
     */
    public enum Player {
    }

    // Обвертки.
    public static void initialize(Context context, String gaAccount, OnGAInitializedListener listener) {
        // Callers supply only the context, account and listener.
        initialize(context, gaAccount, "", listener);
    }

    /**
     * The category comes from the method, not from the event, so any Event constant can be filed
     * under Player.
     */
    public static void trackPlayerEvent(Event event) {
        trackAction(event, "Player");
    }

    public static void trackFavoritesEvent(Event event) {
        trackAction(event, "Favorites");
    }

    public static void trackDownloadsEvent(Event event) {
        trackAction(event, "Downloads");
    }

    public static void trackProfileEvent(Event event) {
        trackAction(event, "Profile");
    }

    public static void trackSubscriptionEvent(Event event){
        trackAction(event, "Subscription");
    }
}
