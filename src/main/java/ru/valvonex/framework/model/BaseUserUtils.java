/*
 * Resolves the current user for a device by reusing an already known user, or else trying a login
 * request and then a registration request if login yields nothing. getSession and getUserAsync
 * both go through getUser; getUserAsync runs it on a background task and hands the result to a
 * listener.
 */
package ru.valvonex.framework.model;

import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;

public class BaseUserUtils {
    public static String getSession(String deviceId) {
        User user = getUser(deviceId);
        String session = null;
        if (user == null) {
            L.d("session:");
        } else {
            L.d("session: ", user.session == null ? "null" : "***");
            session = user.session;
        }
        return session;
    }

    public static User getUser(String deviceId) {
        User user = UserController.getInstance().getExistUser();
        if (user == null) {
            // Either exception ends the attempt with user still null, so a failed login skips
            // registration and callers receive null.
            try {
                // сначала пробуем авторизоваться, если не вышло, то регистрируемся
                user = BaseRequester.loginByVerimatrix(deviceId);
                if (user == null)
                    user = BaseRequester.reguisterByVerimatrix(deviceId);
            } catch (IOException e) {
                L.ee(e);
            } catch (JSONException e) {
                L.ee(e);
            }
        }
        return user;
    }

    public static void getUserAsync(final String deviceId, final OnUserGetListener listener) {
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... params) {
                return getUser(deviceId);
            }

            // onPostExecute runs on the main thread, so the listener is called there, with null
            // when no user could be obtained; a null listener simply drops the result.
            @Override
            protected void onPostExecute(User user) {
                if (listener != null)
                    listener.onUser(user);
            }
        }.execute();
    }

    public static interface OnUserGetListener {
        public void onUser(User user);
    }
}
