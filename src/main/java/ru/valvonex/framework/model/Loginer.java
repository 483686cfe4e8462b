/*
 * Performs one login attempt as a Runnable, choosing the request from the container's type code.
 * On success it may merge the new account into an existing one, then stores the user, uploads
 * watch history and posts view message 6206. On failure it posts 6207. RemoteWorkStatus.isLogining
 * is raised and broadcast before the work starts, and lowered and broadcast in finally.
 */
package ru.valvonex.framework.model;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.social.FbAuthHelper;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.LoginPasswordContainer;
import ru.valvonex.framework.utils.RemoteWorkStatus;

public class Loginer implements Runnable {

    private LoginPasswordContainer mContainer;
    private RemoteWorkStatus mStatus;
    private IDatabase mDatabase;

    public Loginer(LoginPasswordContainer container, RemoteWorkStatus status, IDatabase db) {
        super();
        mContainer = container;
        mStatus = status;
        mDatabase = db;
    }

    @Override
    public void run() {
        User user = null;

        L.billing("run()");

        // The status is broadcast before any network call. The finally block always clears it,
        // even when an exception is thrown.
        mStatus.isLogining = true;
        mStatus.send();
        try {
            // Type codes 0 to 3 pick the request. Any other code leaves user null and ends in
            // loginError.
            switch (mContainer.getType()) {
                case 0: // login and password
                    L.billing("conteiner:", String.valueOf(mContainer.isToMerge()));
                    user = BaseRequester.requestLogin(mContainer.getLogin(), mContainer.getPassword());
                    break;
                case 1: // Facebook
                    user = BaseRequester.requestLoginFacebook(mContainer.getToken());
                    break;
                case 2: // VKontakte
                    user = BaseRequester.requestLoginVkontakte(mContainer.getMid(), mContainer.getSid());
                    break;
                case 3: // Twitter
                    user = BaseRequester.requestLoginTwitter(mContainer.getSid());
                    break;
            }
            if (user != null) {
                User curUser = UserController.getInstance().getCurrentUser();
                // When a user is already signed in, the new session is merged into the current
                // one. On success the join flag for this login type is set on the current user
                // object.
                if (curUser != null) {
                    boolean mergeOk = BaseRequester.mergeAccounts(curUser.session, user.session);
                    if (mergeOk) {
                        setJoined(curUser, mContainer.getType(), true);
                    }
                }else if(mContainer.isToMerge() && UserController.getInstance().getVerimatrixUser() != null){//VERIMATRIX_MERGE
                    User verimatrixUser = UserController.getInstance().getVerimatrixUser();
                    boolean mergeOk = BaseRequester.mergeVerimatrix(user.session, verimatrixUser.session);
                    if (mergeOk) {
                        PreferencesManager.getInst().put("MERGE_FB_ACCOUNT", false);
                        UserController.getInstance().setVerimatrixUser(null);
                    }
                }

                // Runs whatever the merge outcome, so the new user replaces the current one even
                // when merging failed.
                UserController.getInstance().setCurrentUser(user);
                BaseRequester.sendWatchHistory(mDatabase.getWatchHistories());
                PreferencesManager.getInst().put("PREF_USER_WAS_AUTHORIZED", true);
                Presenter.getInst().sendViewMessage(6206);
            } else {
                loginError();
            }
        } catch (Exception e) {
            L.e(e);
            loginError();
        } finally {
            mStatus.isLogining = false;
            mStatus.send();
        }
    }

    /**
     * Logs out the social auth helper without asking the user, then tells the view the login
     * failed.
     */
    private void loginError() {
        FbAuthHelper.logoutWithoutConfirmation();
        Presenter.getInst().sendViewMessage(6207);
    }

    /**
     * Type 0 (login and password) has no join flag. Types 1 to 3 write the value into their own
     * flag.
     */
    private void setJoined(User user, int authorizeType, boolean value) {
        switch (authorizeType) {
            case 0:
                break;
            case 1:
                user.joinFb = value;
                break;
            case 2:
                user.joinVk = value;
                break;
            case 3:
                user.joinTw = value;
                break;
        }
    }

}
