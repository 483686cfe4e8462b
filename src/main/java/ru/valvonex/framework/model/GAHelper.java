/*
 * Sends analytics for screens, user actions, timings, errors, custom dimensions and purchases to
 * Google Analytics, and most kinds also to Yandex Metrica and, when enabled in the build
 * configuration, Amazon Insights. All state is static and shared, and `status` decides how Google
 * Analytics hits are handled. Before `initialize`, screen, event, `send` and transaction hits are
 * queued as `Runnable`s in `tasks`. `initialize` builds the tracker and replays that queue in
 * order. After `failInitialize`, those hits are dropped. Yandex and Amazon calls run at once
 * whatever the status, and the many enums supply names that reach the backends through
 * `toString()`.
 */
package ru.valvonex.framework.model;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.insights.AmazonInsights;
import com.amazon.insights.Event;
import com.amazon.insights.EventClient;
import com.amazon.insights.monetization.GooglePlayMonetizationEventBuilder;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hippoapp.asyncmvp.core.Presenter;
import com.yandex.metrica.Counter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.utils.AmazonUtils;
import ru.valvonex.framework.utils.L;

@Presenter.ModelLayer
public class GAHelper {
    /**
     * Lifecycle of the Google Analytics side: `wait` queues hits, `inited` sends them at once,
     * `fail` drops them.
     */
    private static enum Status {
        wait,
        fail,
        inited
    }

    /**
     * Starts as `wait`, so hits tracked before `initialize` are kept rather than lost.
     */
    private static Status status = Status.wait;
    /**
     * Pending Google Analytics hits in call order; it is filled only while `status` is `wait`, and
     * it is emptied by `initialize` and `failInitialize`.
     */
    private static List<Runnable> tasks = Collections.synchronizedList(new ArrayList<Runnable>());
    private static GAHelper INSTANCE;
    private static Tracker tracker;
    private static GoogleAnalytics mGaInstance;

    /**
     * Lazily creates the instance on first call; every tracking method is static and never reads
     * it.
     */
    public static GAHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GAHelper();
        }
        return INSTANCE;
    }

    /**
     * Moves to `fail` and throws away queued hits, so later screen, event, `send` and transaction
     * calls skip Google Analytics but still reach the other backends. `initialize` can still run
     * afterwards because it only skips when `inited`.
     */
    public static void failInitialize() {
        status = Status.fail;
        tasks.clear();
        L.ee();
    }

    public static void initialize(final Context context, final String key) {
        initialize(context, key, "", null);
    }

    public static void initialize(final Context context, final String key, final String version) {
        initialize(context, key, version, null);
    }

    public static void initialize(final Context context, final String key, final OnGAInitializedListener listener) {
        initialize(context, key, "", listener);
    }

    /**
     * Builds the tracker with `key` as both tracker id and app id. A call while already `inited`
     * does nothing and does not invoke `listener`.
     */
    public static void initialize(final Context context, final String key, final String version, final OnGAInitializedListener listener) {
        if (status != Status.inited) {
            mGaInstance = GoogleAnalytics.getInstance(context);
            tracker = mGaInstance.newTracker(key);
            tracker.setAppId(key);
            tracker.setAppVersion(version);
            // `status` is set before the queue is replayed, so tracking calls made from here on
            // send directly instead of adding to `tasks`.
            status = Status.inited;
            // A single-thread executor runs the replayed hits one at a time in their original
            // order, off the calling thread.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            for (Runnable task : tasks) {
                executor.submit(task);
            }
            // The queue is cleared once all its tasks have been submitted, so later calls to
            // `initialize` never replay the same hits again.
            tasks.clear();
            // The listener runs on the calling thread, right after the queued hits are submitted,
            // and it may run before those hits have been sent.
            if (listener != null) {
                listener.onGAInitialized();
            }
            L.d("initialized. GA id: ", key);
        }
    }

    public static void trackScreen(final Object screen) {
        trackScreen(screen, "");
    }

    /**
     * `externalString` is appended with no separator. For example, `screen` = `index` and
     * `externalString` = `_x` give the screen name `index_x` and the Yandex event
     * `Screen_index_x`.
     */
    public static void trackScreen(final Object screen, final String externalString) {
        if (status == Status.inited) {
            L.d("Screen: ", screen);
            tracker.setScreenName(screen.toString() + externalString);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        } else if (status == Status.wait) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    L.d("Screen: ", screen);
                    tracker.setScreenName(screen.toString() + externalString);
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                }
            });
            L.ee("error: GAHelper not inited");
        }
        // The Yandex and Amazon sends are outside the status check, so they happen once per call
        // even when the Google Analytics hit is queued or dropped.
        sendYandex("Screen", screen.toString(), externalString, "");
        sendAmazon("Screen", screen.toString(), externalString, "");
    }

    /**
     * Builds the Yandex event name as `category_valueexternalString_msg`, leaving out the category
     * prefix and the msg suffix when they are empty. For example, ("Video", "video_pause", "", "")
     * gives `Video_video_pause`, and ("", "startApplication", "", "") gives `startApplication`.
     */
    private static void sendYandex(String category, String value, final CharSequence externalString, String msg) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(category)) {
            builder.append(category);
            builder.append("_");
        }
        builder.append(value);
        if (!TextUtils.isEmpty(externalString)) {
            builder.append(externalString);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.append("_");
            builder.append(msg);
        }
        Counter.sharedInstance().reportEvent(builder.toString());
    }

    /**
     * Does nothing unless the build flag is set and `AmazonUtils.getAmazon()` returns an instance.
     * The event name is `value` followed by `externalString`, the category goes in an attribute,
     * and `msg` is added as a `label` attribute only when it is not empty.
     */
    private static void sendAmazon(String category, String value, final CharSequence externalString, String msg) {
        if (BaseBuildConfiguration.isAmazonEnabled) {
            AmazonInsights insights = AmazonUtils.getAmazon();
            if (insights != null) {
                EventClient eventClient = insights.getEventClient();
                String str = value;
                if (!TextUtils.isEmpty(externalString)) {
                    str += externalString;
                }
                final com.amazon.insights.Event event = eventClient.createEvent(str).
                        withAttribute("Category", category);
                if (!TextUtils.isEmpty(msg)) {
                    event.withAttribute("label", msg);
                }
                eventClient.recordEvent(event);
            }
        }
    }

    /**
     * Each `trackX` wrapper below fixes the category string for one enum and sends the constant's
     * name as the action through `trackAction`.
     */
    public static void trackHistory(final History profileHistory) {
        trackAction(profileHistory, "History");
    }

    public static void trackAdv(final GAModel.Adv adv) {
        trackAction(adv, "Adverts");
    }

    public static void trackQueue(final Queue queue) {
        trackAction(queue, "Queue");
    }

    public static void trackPerson(final Person person) {
        trackAction(person, "Person");
    }

    public static void trackMainPageEvent(final MainPage mainPage) {
        trackAction(mainPage, "MainPage");
    }

    public static void trackIviPlus(final IviPlus iviPlus){
        trackAction(iviPlus, "IviPlus");
    }

    public static void trackMenuEvent(final MenuEvent menuEvent) {
        trackAction(menuEvent, "Menu");
    }

    public static void trackProfile(final Profile profile) {
        trackAction(profile, "Profile");
    }

    public static void trackPromoEvent(final PromoEvent promoEvent) {
        trackAction(promoEvent, "Promo");
    }

    public static void trackCatalogue(final Catalogue catalogue) {
        trackAction(catalogue, "Catalogue");
    }

    public static void trackReward(final Reward reward) {
        trackAction(reward, "Reward");
    }

    public static void trackSearch(final Search search) {
        trackAction(search, "Search");
    }

    public static void trackContent(final Content content) {
        trackAction(content, "Content");
    }

    public static void trackVideo(final Video video) {
        trackAction(video, "Video");
    }

    public static void trackVideoError(final VideoError videoError) {
        trackAction(videoError, "VideoError");
    }

    /**
     * `msg` is appended to the action name. For example, `video_quality_` with "720" becomes the
     * Google Analytics action `video_quality_720` and the Yandex event `Video_video_quality_720`.
     */
    public static void trackVideo(final Video video, final String msg) {
        trackAction(video, "Video", msg);
    }

    public static void trackAction(final Action nav) {
        trackAction(nav, "Navigation");
    }

    /**
     * Uses an empty category, so the Yandex event is just `startApplication` with no prefix.
     */
    public static void trackApplicationStart() {
        trackAction(Action.startApplication, "");
    }

    /**
     * All category wrappers funnel through here. The label is always empty and the third argument
     * becomes `externalString`.
     */
    private static void trackAction(
            final Object event,
            final String category,
            final String externalString) {
        // Any exception, including one from calling `toString()` on a null `event`, is caught and
        // passed to `L.e`, so a bad tracking call does not reach the caller. `sendEvent` called
        // directly has no such guard.
        try {
            sendEvent(category, event.toString(), "", externalString);
        } catch (Exception ex) {
            L.e(ex);
        }
    }

    public static void trackAction(final Object event, final String category) {
        trackAction(event, category, "");
    }

    /**
     * Same status rules as `trackScreen`. The Google Analytics action is `action` plus
     * `externalString`, and `label` is set as the event label and used as the `msg` for Yandex and
     * Amazon.
     */
    public static void sendEvent(final String category, final String action, final String label, final String externalString) {
        if (status == Status.inited) {
            L.d(category, " ", action);
            final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action + externalString);
            builder.setLabel(label);
            builder.setValue(-1);
            tracker.send(builder.build());
        } else if (status == Status.wait) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    L.d(category, " ", action);
                    final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action + externalString);
                    builder.setLabel(label);
                    builder.setValue(-1);
                    tracker.send(builder.build());
                }
            });
            L.e("error: GAHelper not inited");
        }
        sendYandex(category, action, externalString, label);
        sendAmazon(category, action, externalString, label);
    }

    /**
     * Timer names used by `setTiming`, where the constant name becomes the timing variable and
     * part of the Yandex and Amazon event names.
     */
    public enum Timer {
        // время ответа

        paid_system_response_time
    }

    /**
     * Checks `tracker` instead of `status`, so timings are never queued. A timing sent before
     * `initialize` reaches only Yandex and Amazon. For example, `paid_system_response_time` with
     * 350 reports the Yandex event `Timing_paid_system_response_time_350`.
     */
    public static void setTiming(final Timer timerName, final long time) {
        if (tracker != null) {
            final HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder(timerName.toString(), "", time);
            tracker.send(builder.build());
        }
        Counter.sharedInstance().reportEvent("Timing_" + timerName + "_" + time);
        setTimingAmazon(timerName, time);
    }

    /**
     * Records an Amazon event named `Timing_` plus the timer name, with the time stored as the
     * metric `Time`.
     */
    private static void setTimingAmazon(Timer timerName, long time) {
        if (BaseBuildConfiguration.isAmazonEnabled) {
            AmazonInsights insights = AmazonUtils.getAmazon();
            if (insights != null) {
                final EventClient eventClient = insights.getEventClient();
                Event event = eventClient.createEvent("Timing_" + timerName);
                event.withMetric("Time", time);
                eventClient.recordEvent(event);
            }
        }
    }

    /**
     * Uses the throwable's own message as the description.
     */
    public static void constructException(final Throwable exception, final boolean isFatal) {
        constructException(exception.getMessage(), exception, isFatal);
    }

    /**
     * Sends a Google Analytics exception hit only when the tracker exists and never queues it,
     * then reports the error to Yandex with the throwable and records an Amazon `Exception` event
     * carrying only the message.
     */
    public static void constructException(final String message, final Throwable exception, final boolean isFatal) {
        if (tracker != null) {
            final HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
            builder.setDescription(message);
            builder.setFatal(isFatal);
            tracker.send(builder.build());
        }
        Counter.sharedInstance().reportError(message, exception);
        constructExeptionAmazon(message);
    }

    private static void constructExeptionAmazon(String message) {
        if (BaseBuildConfiguration.isAmazonEnabled) {
            AmazonInsights insights = AmazonUtils.getAmazon();
            if (insights != null) {
                EventClient eventClient = insights.getEventClient();
                com.amazon.insights.Event event = eventClient.createEvent("Exception");
                event.withAttribute("Message", message);
                eventClient.recordEvent(event);
            }
        }
    }

    /**
     * Unlike `constructException`, this never sends anything to Google Analytics.
     */
    public static void sendError(String message, Throwable exception) {
        Counter.sharedInstance().reportError(message, exception);
        sendErrorAmazon(message);
    }

    private static void sendErrorAmazon(String message) {
        if (BaseBuildConfiguration.isAmazonEnabled) {
            AmazonInsights insights = AmazonUtils.getAmazon();
            if (insights != null) {
                EventClient eventClient = insights.getEventClient();
                com.amazon.insights.Event event = eventClient.createEvent("Error");
                event.withAttribute("Message", message);
                eventClient.recordEvent(event);
            }
        }
    }

    /**
     * Reports only to Yandex, so it does not depend on the Amazon instance that failed to be
     * created.
     */
    public static void sendAmazonInitializeError(Throwable exception) {
        Counter.sharedInstance().reportError("Failed to create Amazon instance", exception);
    }

    /**
     * Custom dimension indices are fixed per method: 1 for watch and launch, 2 for buy, 3 age, 4
     * auth, 5 sex, 6 buy state, 8 content type.
     */
    public static void trackHitScopeWatch(final String type, String product_id) {
        constructDimension(1, type, product_id);
    }

    public static void trackLaunchScope(final String state) {
        constructDimension(1, state);
    }

    public static void trackHitScopeBuy(final String type, String product_id) {
        constructDimension(2, type, product_id);
    }

    public static enum Auth {
        True,
        False
    }

    public static enum Sex {
        Male,
        Female,
        Unknown
    }

    public static enum Buy {
        True,
        False
    }

    public static enum Age {
        age0_12,
        age13_17,
        age18_24,
        age25_34,
        age35_54,
        ageAbove55,
        undefine
    }

    public static enum ContentType {
        AVOD,
        SVOD,
        EST,
        TVOD
    }

    /**
     * Buckets an age in years into the `Age` ranges, where each range includes both ends. For
     * example, 30 gives `age25_34` and 55 gives `ageAbove55`.
     */
    public static Age getAge(final int age) {
        if (age >= 0 && age <= 12) {
            return Age.age0_12;
        }
        if (age >= 13 && age <= 17) {
            return Age.age13_17;
        }
        if (age >= 18 && age <= 24) {
            return Age.age18_24;
        }
        if (age >= 25 && age <= 34) {
            return Age.age25_34;
        }
        if (age >= 35 && age <= 54) {
            return Age.age35_54;
        }
        if (age >= 55) {
            return Age.ageAbove55;
        }
        // Reached only for negative ages, since the checks above cover every value from 0 upward.
        return Age.undefine;
    }

    /**
     * Sends the constant name, such as `age18_24`, as the value of dimension 3.
     */
    public static void trackUserScopeAge(final Age age) {
        constructDimension(3, age.toString());
    }

    public static void trackUserScopeAuth(final Auth refType) {
        constructDimension(4, refType.toString());
    }

    public static void trackUserScopeSex(final Sex sex) {
        constructDimension(5, sex.toString());
    }

    public static void trackUserScopeBuy(final Buy buy) {
        constructDimension(6, buy.toString());
    }

    public static void trackHitScope(final ContentType contentType) {
        constructDimension(8, contentType.toString());
    }

    /**
     * Carries the dimension on an exception hit, with `msg` as that hit's description. The hit is
     * sent only when the tracker exists and is never queued, while Yandex and Amazon always get
     * the dimension.
     */
    private static void constructDimension(final int customDimensionId, final String description, String msg) {
        if (tracker != null) {
            final HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
            builder.setCustomDimension(customDimensionId, description);
            // description - страница
            builder.setDescription(msg);
            tracker.send(builder.build());
        }
        sendYandexDimension(customDimensionId, description, msg);
        sendAmazonDimension(customDimensionId, description, msg);
    }

    /**
     * Same as the three-argument form but with no description. Passing null as `msg` makes the
     * Yandex and Amazon helpers leave out the extra part.
     */
    private static void constructDimension(final int customDimensionId, final String description) {
        if (tracker != null) {
            final HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
            builder.setCustomDimension(customDimensionId, description);
            tracker.send(builder.build());
        }
        sendYandexDimension(customDimensionId, description, null);
        sendAmazonDimension(customDimensionId, description, null);
    }

    /**
     * Names the Amazon event `Dimension_` plus the index, for example `Dimension_3`, with the
     * value in `Value` and `msg` in `Screen` only when it is not empty.
     */
    private static void sendAmazonDimension(int customDimensionId, String description, String msg) {
        if (BaseBuildConfiguration.isAmazonEnabled) {
            AmazonInsights insights = AmazonUtils.getAmazon();
            if (insights != null) {
                EventClient eventClient = insights.getEventClient();
                Event event = eventClient.createEvent("Dimension_" + customDimensionId).
                        withAttribute("Value", description);
                if (!TextUtils.isEmpty(msg)) {
                    event.withAttribute("Screen", msg);
                }
                eventClient.recordEvent(event);
            }
        }
    }

    /**
     * For example, index 3 with `age18_24` and a null msg gives `Dimension3_age18_24`, and index 1
     * with `movie` and `42` gives `Dimension1_movie_42`.
     */
    private static void sendYandexDimension(final int customDimensionId, final String description, final String msg) {
        StringBuilder builder = new StringBuilder();
        builder.append("Dimension");
        builder.append(customDimensionId);
        builder.append("_");
        builder.append(description);
        if (!TextUtils.isEmpty(msg)) {
            builder.append("_");
            builder.append(msg);
        }
        Counter.sharedInstance().reportEvent(builder.toString());
    }

    /**
     * Sends a screen view whose parameters come from `map`, using `hitType` as the screen name. It
     * follows the same status rules as `trackScreen` but reports only to Google Analytics.
     */
    public static void send(final String hitType, final Map<String, String> map) {
        final Map<String, String> params = map;
        if (status == Status.inited) {
            tracker.setScreenName(hitType);
            final HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
            builder.setAll(params);
            tracker.send(builder.build());
            // Clearing the screen name stops `hitType` from being attached to later hits sent
            // through the shared tracker.
            tracker.setScreenName(null);
        } else if (status == Status.wait) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    tracker.setScreenName(hitType);
                    final HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
                    builder.setAll(params);
                    tracker.send(builder.build());
                    tracker.setScreenName(null);
                }
            });
            L.ee("error: GAHelper not inited");
        }
    }

    /**
     * Constant names become the screen name when passed to `trackScreen`, which accepts any object
     * and uses its `toString()`.
     */
    public enum Screen {
        startscreen,
        index,
        card_movie_tvod,
        card_movie_est,
        card_movie_svod,
        card_series_svod,
        movies_catalogue,
        series_catalogue,
        cartoons_catalogue,
        tvs_catalogue,
        compilations,
        ratings,
        boxoffice,
        awards,
        award_,
        profile,
        watchsimilar,
        queue,
        history,
        persons_all,
        person,
        leftmenu,
        rightmenu,
        agreement,
        plus,
        plussvod,
        plustvod,
        plustvod_tvod_movie,
        plusest_est_movie,
        plussvod_card_movie,
        plussvod_card_series
    }

    /**
     * These enums feed `trackAction` through the typed wrappers above, and each constant's name is
     * sent as the event action unchanged.
     */
    public enum Profile {
        profile_buy_subsribe_tap,
        profile_what_is_tap,
        profile_queue_tap,
        profile_history_tap,
        profile_social_tap,
        profile_notify_on_tap,
        profile_notify_off_tap,
        profile_exit_tap,
        profile_buy_svod_tap,
        profile_renew_svod_tap,
        profile_sert_svod_tap
    }

    public enum IviPlus {
        plussvod_buy_svod_tap,
        plussvod_renew_svod_tap,
        plussvod_sert_svod_tap
    }

    public enum MainPage {
        index_continuewatch_show,
        index_continuewatch_tap,
        index_endofpage_show,
        index_tvod_tap,
        index_svod_tap,
    }

    public enum MenuEvent {
        leftmenu_tap,
        left_index_tap,
        left_movies_tap,
        left_series_tap,
        left_cartoons_tap,
        left_tvs_tap,
        left_queue_tap,
        left_my_movies_tap,
        left_music_tap,
        left_kids_tap,
        left_law_tap,
        left_report_left_tap,
        left_search_tap,
        left_voicesearch_tap,
        left_close_tap,

        rightmenu_tap,
        right_catalogue_tap,
        right_new_tap,
        right_popular_tap,
        right_compilations_tap,
        right_rewards_tap,
        right_boxoffice_tap,

        left_plustvod_tap,
        left_plussvod_tap
    }

    public enum PromoEvent {
        indexpromo_tap,
    }

    public enum Video {
        Superstart,
        video_start,
        video_pause,
        video_end,
        video_buffer,
        video_play,
        video_quality_,
        video_progress_25,
        video_progress_50,
        video_progress_75,

        player_recos,
        player_series,
        player_back
    }

    public enum VideoError {
        video_link_not_valid,
        wait_video_end
    }

    public enum Content {
        content_watch_tap,
        content_queue_tap,
        content_like_tap,
        content_dislike_tap,
        content_share_tap,
        content_description_tap,
        content_persons_tap,
        content_persons_actors_switch_tap,
        content_persons_directors_switch_tap,
        content_persons_content_tap,
        content_tvod_tap,
        content_svod_tap,
        content_svod_catalog_tap
    }

    public enum Search {
        search_popular_tap,
        search_results_tap
    }

    public enum Catalogue {
        catalogue_genres_tap,
        catalogue_all_tap,
        catalogue_new_tap,
        catalogue_popular_tap,
        catalogue_ratings_tap,
        catalogue_ratings_kp_switch_tap,
        catalogue_ratings_imdb_switch_tap,
        catalogue_ratings_ivi_switch_tap,
        catalogue_ratings_content_tap,
        catalogue_compilations_tap,
        catalogue_compilations_content_tap,
        catalogue_boxoffice_tap,
        catalogue_boxoffice_boxoffice_switch_tap,
        catalogue_boxoffice_budget_switch_tap,
        catalogue_boxoffice_content_tap,
        catalogue_persons_tap,
        catalogue_persons_actors_switch_tap,
        catalogue_persons_directors_switch_tap,
        catalogue_persons_content_tap,
        catalogue_rewards_tap,
        catalogue_rewards_oscar_switch_tap,
        catalogue_rewards_cannes_switch_tap,
        catalogue_rewards_content_tap,
        catalogue_plustvod_tap,
        catalogue_plussvod_tap,
        catalogue_plustvod_content_tap,
        catalogue_plussvod_content_tap
    }

    public enum Reward {
        rewards_years_tap,
        rewards_content_tap,
        rewards_back_tap
    }

    public enum Person {
        person_content_tap,
        person_photo_tap,
        person_movies_tap,
        person_back_tap
    }

    public enum Queue {
        profile_queue_content_tap
    }

    public enum History {
        profile_history_content_tap,
        profile_payhistory_content_tap
    }

    /**
     * Used by `trackAction(Action)` under the `Navigation` category, and `startApplication` is
     * sent by `trackApplicationStart` with an empty category.
     */
    public enum Action {
        startApplication,
        opencard,
        openmedia,
        openmovies,
        openseries,
        opencartoons,
        opentv,
        openmain,
        openprofile,
        openauth,
        openreg,
        opencompilation,
        plustvodpromo_tap,
        plussvodpromo_tap,
        plusestpromo_tap
    }

    /**
     * Callback run by `initialize` after the tracker is created and pending hits are submitted.
     */
    public static interface OnGAInitializedListener {
        void onGAInitialized();
    }

    /**
     * `transaction` is passed to the tracker as a ready-made hit map, queued or dropped by the
     * same status rules as other hits. The id, product and price are used only for the Amazon
     * purchase event.
     */
    public static void sendTransaction(final Map<String, String> transaction,
                                       String transactionId, String productId, String price) {
        if (status == Status.inited) {
            tracker.send(transaction);
        } else if (status == Status.wait) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    tracker.send(transaction);
                }
            });
            L.ee("error: GAHelper not inited");
        }
        // The Yandex event name embeds the map's `toString()` text after `Transaction_`.
        Counter.sharedInstance().reportEvent("Transaction_" + transaction);
        sendTransactionAmazon(transactionId, productId, price);
    }

    /**
     * Builds a Google Play monetization event with the price as preformatted text and a fixed
     * quantity of 1.
     */
    private static void sendTransactionAmazon(String transactionId, String productId, String price) {
        if (BaseBuildConfiguration.isAmazonEnabled) {
            final AmazonInsights insights = AmazonUtils.getAmazon();
            if (insights != null) {
                final EventClient eventClient = insights.getEventClient();
                final GooglePlayMonetizationEventBuilder builder =
                        GooglePlayMonetizationEventBuilder.create(eventClient);
                builder.withProductId(productId);
                builder.withFormattedItemPrice(price);
                builder.withQuantity(1);
                builder.withTransactionId(transactionId);
                eventClient.recordEvent(builder.build());
            }
        }
    }
}
