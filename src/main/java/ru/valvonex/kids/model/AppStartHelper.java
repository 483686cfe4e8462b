/*
 * Holds back sending the user's push token to the model layer until two conditions hold: the app
 * has said it is ready to start, and either C2DM is unsupported or a token is already present.
 * Both setAppStartReady and pushTokenReceived re-check the conditions through setUserInfo, so
 * whichever event arrives last triggers the send. The ready flag lives in the shared instance
 * between those calls.
 */
package ru.valvonex.kids.model;

import android.text.TextUtils;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.c2dm.C2DMHelper;

/**
 * Перед отправкой данных пользователя приходится ждать двух вещей
 * - момента когда получен токен для пушей
 * - готовности приложения к старту
 */
public class AppStartHelper {

    private boolean isAppStartReady = false;

    protected AppStartHelper() {
    }

    /**
     * Both events must reach this same object, because the ready flag is an instance field.
     */
    public static AppStartHelper instance = new AppStartHelper();

    public void setAppStartReady(boolean isAppReady) {
        L.dTag("Auth", "App start ready:" + isAppReady);
        isAppStartReady = isAppReady;
        setUserInfo();
    }

    public void pushTokenReceived() {
        L.dTag("Auth", "Push token received");
        setUserInfo();
    }

    public boolean isAppStartReady() {
        return isAppStartReady;
    }

    private void setUserInfo() {
        // Example: ready is true, C2DM is supported and the token is empty, so waitForC2DMToken
        // returns true and nothing is sent until a later call. Nothing records a completed send,
        // so a repeat call after both conditions hold sends again.
        if (!isAppStartReady || waitForC2DMToken()) {
            L.dTag("Auth", "Can't set user info, not all conditions");
            return;
        }
        L.dTag("Auth", "Set user info");
        String token = C2DMHelper.getToken();
        // When C2DM is unsupported the token sent here may be empty.
        Presenter.getInst().sendModelMessage(1035, token);
    }

    /**
     * Токен нужно ждать, только если C2DM поддерживается, а токен ещё не получен.
     */
    private boolean waitForC2DMToken() {
        final String token = C2DMHelper.getToken();
        boolean c2dmSupported = C2DMHelper.isC2DMSupported();
        boolean isPushEnabled = C2DMHelper.isPushEnabled();
        L.dTag("Auth", "C2DMSupported: " + c2dmSupported + "; push enabled:" + isPushEnabled +
            "; token: " + token);
        return c2dmSupported && TextUtils.isEmpty(token);
    }

}
