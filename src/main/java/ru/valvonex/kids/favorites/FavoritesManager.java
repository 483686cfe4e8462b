/*
 * Keeps the user's favourites in step between the server and the local database. Clicks go through
 * handleItemClick, which checks the local table and starts either an add task or a remove task.
 * Each task asks the server through Requester first and changes the database only after the server
 * accepts. Adds and removes take the class-wide lock, and adds are capped at MAX_COUNT unless
 * hasSubscription() is true. Results reach the caller through OnFavoritesListener on the main
 * thread.
 */
package ru.valvonex.kids.favorites;

import android.os.AsyncTask;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.database.Database;
import ru.valvonex.kids.model.fvod.FvodController;

public class FavoritesManager {

    /**
     * Cap on favourites when there is no active subscription; a new item is refused once
     * calculateCountOfFavorites reaches this value.
     */
    public static final int MAX_COUNT = 3;

    /**
     * Toggles by the local table alone: an id already stored starts a removal, and any other id
     * starts an add. The lookup runs on the calling thread.
     */
    public static void handleItemClick(ShortContentInfo data, OnFavoritesListener listener) {
        if (isAddedToFavorite(data)) {
            removeFromFavoritesAsync(data, listener);
        } else {
            addToFavoriteAsync(data, listener);
        }
    }


    /**
     * The listener is called without a null check, so a caller must pass one.
     */
    public static void addToFavoriteAsync(ShortContentInfo data, OnFavoritesListener listener) {
        new AsyncTask<ShortContentInfo, Void, ErrorStatus>() {

            @Override
            protected ErrorStatus doInBackground(ShortContentInfo... params) {
                final ShortContentInfo contentInfo = params[0];
                // null stands for success; onPostExecute uses it to choose between the two
                // callbacks.
                ErrorStatus status = null;
                if (hasSubscription()) {
                    status = add(contentInfo, true);
                } else {
                    // Example: three counted favourites give 3, which is not below 3, so the add
                    // is refused and only the try_buy_fav_sub event is sent.
                    if (calculateCountOfFavorites(contentInfo) < MAX_COUNT) {
                        status = add(contentInfo, false);
                    } else {
                        status = ErrorStatus.ERROR_FULL_QUEUE;
                        GAHelperKids.trackSubscriptionEvent(GAHelperKids.Event.try_buy_fav_sub);
                    }
                }
                return status;
            }

            @Override
            protected void onPostExecute(ErrorStatus errorStatus) {
                if (errorStatus == null) {
                    listener.onSuccessfullyAdd();
                } else {
                    listener.onFailedAdd(errorStatus);
                }
            }

            private boolean hasSubscription(){
                return FvodController.getInstance().isFvodActive();
            }

            // Duplicate ids are refused before any server call. A false from addToFavorite, which
            // also covers exceptions, becomes ERROR_DEFAULT.
            private ErrorStatus add(ShortContentInfo data, boolean hasSubscription) {
                if (FavoritesManager.isAddedToFavorite(data)) {
                    return ErrorStatus.ERROR_ALREADY_IN_QUEUE;
                } else {
                    boolean res = FavoritesManager.addToFavorite(data, hasSubscription);
                    return !res ? ErrorStatus.ERROR_DEFAULT : null;
                }
            }
        }.execute(data);
    }

    /**
     * Only success reaches the listener, which may be null here; a server refusal, a failed local
     * delete or an exception ends with no callback.
     */
    public static void removeFromFavoritesAsync(ShortContentInfo contentInfo, OnFavoritesListener listener) {
        new AsyncTask<ShortContentInfo, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(ShortContentInfo... params) {
                ShortContentInfo data = params[0];
                boolean res = false;
                try {
                    // The server is asked first. The local row is deleted and isFavorite cleared
                    // only after the server confirms.
                    // Both under the lock of the favourites' sync (LoaderSyncFavorites), as an add is.
                    synchronized (FavoritesManager.class) {
                        boolean isSuccessfullyRemove = Requester.removeFromFavorites(data, data.isVideo, getSession());
                        if (isSuccessfullyRemove) {
                            // isFavorite is cleared and the event is sent only when the local
                            // delete reports success.
                            if (deleteFromFavorites(data)) {
                                GAHelperKids.trackFavoritesEvent(GAHelperKids.Event.delfav);
                                data.isFavorite = false;
                                return res = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    L.e(e);
                }
                return res;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                if (res && (listener != null)) {
                    listener.onSuccesfullyRemove();
                }
            }
        }.execute(contentInfo);
    }

    /**
     * Server first, then the local database, both under the lock of the favourites' sync
     * (LoaderSyncFavorites). Returns true only when both succeed; exceptions are logged and give false.
     */
    private static synchronized boolean addToFavorite(ShortContentInfo data, boolean hasSubscription) {
        boolean res = false;
        try {
            boolean isSuccessfullyAdd = Requester.addToFavorites(data, data.isVideo, getSession());
            if (isSuccessfullyAdd) {
                res = Database.getInstance().addFavorite(data);
                if (res) {
                    // A positive compilation id also stores a bare entry holding only that id, so
                    // the compilation counts as a favourite; that write's result does not affect
                    // res.
                    if (data.compilation > 0) {
                        ShortContentInfo compilation = new ShortContentInfo();
                        compilation.id = data.compilation;
                        Database.getInstance().addFavorite(compilation);
                    }
                    data.isFavorite = true;
                    // Subscribed and capped adds are reported under different analytics events.
                    if (hasSubscription) {
                        GAHelperKids.trackFavoritesEvent(GAHelperKids.Event.addfav);
                    } else {
                        GAHelperKids.trackFavoritesEvent(GAHelperKids.Event.add_to_fav);
                    }
                }
            }
        } catch (Exception e) {
            L.e(e);
        }
        return res;
    }

    /**
     * Gives null when no user exists, and that null is passed on to Requester as is.
     */
    private static String getSession() {
        User user = UserController.getInstance().getExistUser();
        return user == null ? null : user.session;
    }

    /**
     * Writes straight to the database, without a server call or the class lock.
     */
    public static void addFavorites(ShortContentInfo[] infos) {
        Database.getInstance().addFavorites(infos);
    }

    public static void clearFavorites() {
        Database.getInstance().clearFavorites();
    }

    /**
     * Matches by id only, through the local database.
     */
    public static boolean isAddedToFavorite(ShortContentInfo data) {
        final ShortContentInfo info = getFavoriteById(data.id);
        return info != null;
    }

    private static ShortContentInfo getFavoriteById(int id) {
        return Database.getInstance().getFavoriteById(id);
    }

    /**
     * Counts stored favourites without episodes toward MAX_COUNT. A video whose compilation is
     * already stored is not charged a new slot; -1 and 0 mean it has no compilation. With
     * compilation 7 and two other entries stored, length 3 gives 2, which is below 3, so the add
     * goes ahead.
     */
    private static int calculateCountOfFavorites(ShortContentInfo data) {
        ShortContentInfo[] favorites = Database.getInstance().getFavoritesWithoutEpisodes();
        int count;
        if (data.isVideo) {
            if ((data.compilation == -1) || (data.compilation == 0)
                    || (!isContain(favorites, data.compilation))) {
                count = favorites.length;
            } else {
                count = favorites.length - 1;
            }
        } else {
            count = favorites.length;
        }
        return count;
    }

    /**
     * Linear scan by id that stops at the first match.
     */
    private static boolean isContain(ShortContentInfo[] favorites, int id) {
        boolean isContain = false;
        for (ShortContentInfo info : favorites) {
            if (info.id == id) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Removes an item's local rows and, for a video, also the compilation entry once its last
     * favourite video is removed. With videos 10 and 11 stored under compilation 7, removing 10
     * finds two and deletes only 10; removing 11 then finds one and deletes 7 and 11. Compilation
     * -1 skips the query. For a non-video, deleteFavoriteCompilation is called with its own id
     * first. Only the item's own delete decides the result.
     */
    private static boolean deleteFromFavorites(ShortContentInfo data) {
        boolean res;
        if (data.isVideo) {
            ShortContentInfo[] videos;
            if (data.compilation == -1) {
                videos = new ShortContentInfo[0];
            } else {
                videos = Database.getInstance().getFavoritesByCompilationId(data.compilation);
            }
            if (ArrayUtils.isEmpty(videos)) {
                res = Database.getInstance().deleteFavoriteById(data.id);
            } else if (videos.length > 1) {
                res = Database.getInstance().deleteFavoriteById(data.id);
            } else {
                Database.getInstance().deleteFavoriteById(data.compilation);
                res = Database.getInstance().deleteFavoriteById(data.id);
            }
        } else {
            int compialtion = Integer.valueOf(data.id);
            Database.getInstance().deleteFavoriteCompilation(compialtion);
            res = Database.getInstance().deleteFavoriteById(data.id);
        }
        return res;
    }

    /**
     * Слушает добавление контента в избранное и удаление из него
     */
    public interface OnFavoritesListener {
        void onSuccessfullyAdd();

        /**
         * status tells why the add failed; see ErrorStatus.
         */
        void onFailedAdd(ErrorStatus status);

        void onSuccesfullyRemove();
    }

    /**
     * DEFAULT covers a server refusal, a database failure or an exception; FULL_QUEUE means the
     * cap was reached without a subscription; ALREADY_IN_QUEUE means the id is already stored
     * locally.
     */
    public enum ErrorStatus {
        ERROR_DEFAULT, ERROR_FULL_QUEUE, ERROR_ALREADY_IN_QUEUE
    }
}
