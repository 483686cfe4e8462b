/*
 * Keeps the signed-in user and a fallback user in a process-wide singleton, mirroring both into
 * preferences as marshalled strings so they survive restarts. Other account settings (a token and
 * its id, an update time, a counter) live only in preferences and are read on each call. The
 * constructor restores both users once, on the first getInstance call, treating an empty or
 * unreadable string as no user. getExistUser and getExistUserId prefer the signed-in user and fall
 * back to the other one, while resetCurrentUser clears session data in the database, notifies the
 * view and blanks the stored account keys.
 */
package ru.valvonex.framework.model;

import android.text.TextUtils;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;

public class UserController {

    // Preference keys
    public static final String PREF_VK_SID = "pref_vk_sid";
    public static final String PREF_VK_MID = "pref_vk_mid";
    public static final String PREF_VK_SECRET = "pref_vk_secret";
    public static final String PREF_TIME_UPDATE = "pref_time_update";
    public static final String PREF_CURRENT_USER = "pref_current_user";
    public static final String PREF_CURRENT_VERIMATRIX_USER = "pref_verimatrix_session";
    public static final String PREF_CURRENT_VK_TOKEN = "pref_current_token";
    public static final String PREF_CURRENT_VK_MY_ID = "pref_current_my_id";

    private static UserController instance = null;
    private static final Object sync = new Object();

    private User currentUser = null;
    private User currentVerimatrixUser = null;

    private UserController() {
        String userStr = PreferencesManager.getInst().get(PREF_CURRENT_USER, "");
        if (TextUtils.isEmpty(userStr)) {
            currentUser = null;
        } else {
            try {
                currentUser = User.unmarshall(userStr);
            } catch (Exception e) {
                L.e(e);
                currentUser = null;
            }
        }

        userStr = PreferencesManager.getInst().get(PREF_CURRENT_VERIMATRIX_USER, "");
        if (TextUtils.isEmpty(userStr)) {
            currentVerimatrixUser = null;
        } else {
            try {
                currentVerimatrixUser = User.unmarshall(userStr);
            } catch (Exception e) {
                L.e(e);
                currentVerimatrixUser = null;
            }
        }
    }

    /**
     * The null check is repeated inside the lock so that a thread which waited on sync reuses the
     * instance created in the meantime.
     */
    public static UserController getInstance() {
        if (instance == null) {
            synchronized(sync) {
                if (instance == null) {
                    instance = new UserController();
                }
            }
        }
        return instance;
    }

    /**
     * Null is stored as an empty string, which the constructor reads back as no user.
     */
    public void setVerimatrixUser(User verimatrixUser) {
        currentVerimatrixUser = verimatrixUser;
        if (currentVerimatrixUser != null) {
            PreferencesManager.getInst().put(PREF_CURRENT_VERIMATRIX_USER, verimatrixUser.marshall());
        } else {
            PreferencesManager.getInst().put(PREF_CURRENT_VERIMATRIX_USER, "");
        }
    }

    public User getVerimatrixUser() {
        return currentVerimatrixUser;
    }

    /**
     * Uses its own key, pref_time_update_ with a trailing underscore, so it does not collide with
     * the long stored under PREF_TIME_UPDATE.
     */
    public void setCountOcher(final int timeUpdate) {
        PreferencesManager.getInst().put("pref_time_update_", timeUpdate);
    }

    public int getCountOcher() {
        return PreferencesManager.getInst().get("pref_time_update_", 0);
    }


    public void setTimeUpdate(final long timeUpdate) {
        PreferencesManager.getInst().put(PREF_TIME_UPDATE, timeUpdate);
    }

    /**
     * Returns 0 when nothing has been stored, as after resetCurrentUser.
     */
    public long getTimeUpdate() {
        return PreferencesManager.getInst().get(PREF_TIME_UPDATE, (long)0);
    }

    /**
     * Both values are stored together; their getters return an empty string when unset.
     */
    public void setCurrentVkToken(final String string, final String myId) {
        PreferencesManager.getInst().put(PREF_CURRENT_VK_TOKEN, string);
        PreferencesManager.getInst().put(PREF_CURRENT_VK_MY_ID, myId);
    }

    public String getCurrentToken() {
        return PreferencesManager.getInst().get(PREF_CURRENT_VK_TOKEN, "");
    }

    public String getCurrentMyUid() {
        return PreferencesManager.getInst().get(PREF_CURRENT_VK_MY_ID, "");
    }

    /**
     * Clears the cached user before the database and preferences, so getters report no signed-in
     * user from here on; the fallback user set by setVerimatrixUser is left intact, so
     * getExistUser may still return it.
     */
    public void resetCurrentUser(IDatabase mDB) {
        currentUser = null;
        mDB.clearSessionData();
        Presenter.getInst().sendViewMessage(6005);
        PreferencesManager.getInst().put(PREF_CURRENT_USER, "");
        PreferencesManager.getInst().put(PREF_CURRENT_VK_TOKEN, "");
        PreferencesManager.getInst().put(PREF_CURRENT_VK_MY_ID, "");
        PreferencesManager.getInst().put(PREF_VK_MID, "");
        PreferencesManager.getInst().put(PREF_VK_SID, "");
        PreferencesManager.getInst().put(PREF_VK_SECRET, "");
        PreferencesManager.getInst().put(PREF_TIME_UPDATE, (long)0);
        PreferencesManager.getInst().put("pref_time_update_", 0);
    }

    /**
     * Passing null clears only the cached field: the stored string stays and no view message is
     * sent, so the constructor would restore that user on the next process start; resetCurrentUser
     * is the path that clears storage.
     */
    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
        if (currentUser != null) {
            L.ee("session = " , "***");
            Presenter.getInst().sendViewMessage(6006);
            PreferencesManager.getInst().put(PREF_CURRENT_USER, currentUser.marshall());
        }
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * getInstance here returns this same singleton.
     */
    public User getExistUser() {
        User user = getCurrentUser();
        if (user == null) {
            user = getInstance().getVerimatrixUser();
        }
        return user;
    }

    /**
     * 0 stands for no user.
     */
    public int getCurrentUserId() {
        int uid = 0;
        User user = getCurrentUser();
        if (user != null)
            uid = user.id;
        return uid;
    }

    public int getExistUserId() {
        int uid = 0;
        User user = getExistUser();
        if (user != null)
            uid = user.id;
        return uid;
    }
}
