/*
 * Recognizes the browser URL that ends a web login and turns it into a session for onLogin.
 * isNeedUrl is fed each URL, cuts out the text after the "#sessid=" marker, wraps it in a Service
 * and calls onLogin with it. getAuthUrl supplies the page that starts the flow. The OAuth endpoint
 * constants are not read by either method.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;

import ru.valvonex.framework.utils.L;

class TwitterRetriever extends TokenRetriever {

    public final static String TWITTER_REQUEST_URL = "https://api.twitter.com/oauth/request_token";
    public final static String TWITTER_ACCESS_URL = "https://api.twitter.com/oauth/access_token";
    public final static String TWITTER_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
    public final static String TWITTER_OAUTH_CALLBACK_URL = "http://callback.com";

    public TwitterRetriever(Dialog dialog, AuthDialog.OnLogin onLogin) {
        super(dialog, onLogin);
    }

    @Override
    public boolean isNeedUrl(String url) {
        // Stays true only when the marker is found and onLogin returns normally; any exception
        // thrown along the way, including one from onLogin, is caught and turns the result false.
        boolean result = true;
        try {
            if (url.contains("#sessid=")) {
                // the session id follows the marker, so it is left out of the log
                L.e("twitter url=", url.split("#sessid=", 2)[0]);
                // Example: for "p#sessid=abc" the id is "abc". A URL that ends right at the marker
                // splits into a one-element array, so the index throws and the method returns
                // false.
                final String session_id = url.split("#sessid=")[1];
                Service s = new Service(2);
                s.sid = session_id;
                onLogin.onLogin(2, s);

            } else {
                result = false;
            }
        } catch (Exception e) {
            L.e("error", e);
            result = false;
        }
        return result;
    }

    @Override
    public String getAuthUrl() {
        return "http://music.videosite.example/auth/twitter/?host=http://music.videosite.example/&ref=videosite&cookie=1";
    }

}
