/*
 * Runs a three-legged OAuth login with signpost. The constructor fetches a request token over the
 * network and gets the authorize URL back. getAuthUrl returns that URL, and isNeedUrl watches for
 * the callback URL. On the callback, a background thread exchanges the verifier for an access
 * token and passes the token and secret to onLogin. The consumer and provider are shared between
 * the constructor and that thread, so the callback only works on an instance that was fully
 * constructed.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;
import android.net.Uri;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

class TwitterRetrieverToken extends TokenRetriever {

    /**
     * Holds the request token once the constructor finishes, then the access token and secret once
     * retrieveAccessToken succeeds; the callback thread reads them from here.
     */
    private OAuthConsumer mConsumer;
    private OAuthProvider mProvider;
    private String url;
    public final static String TWITTER_REQUEST_URL = "https://api.twitter.com/oauth/request_token";
    public final static String TWITTER_ACCESS_URL = "https://api.twitter.com/oauth/access_token";
    public final static String TWITTER_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
    public final static String TWITTER_OAUTH_CALLBACK_URL = "http://callback.com";

    public TwitterRetrieverToken(Dialog dialog, AuthDialog.OnLogin onLogin) throws OAuthMessageSignerException,
            OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException {
        super(dialog, onLogin);
        mConsumer = new CommonsHttpOAuthConsumer(BaseConstants.CONSUMER_KEYS[2], BaseConstants.CONSUMER_SECRET[2]);
        mProvider = new CommonsHttpOAuthProvider(TWITTER_REQUEST_URL, TWITTER_ACCESS_URL, TWITTER_AUTHORIZE_URL);
        // Blocks the calling thread on the token service. Any failure surfaces as one of the
        // declared signpost exceptions, and then no instance exists.
        url = mProvider.retrieveRequestToken(mConsumer, TWITTER_OAUTH_CALLBACK_URL);
    }

    @Override
    public boolean isNeedUrl(String url) {
        boolean result = true;
        // Any URL that contains the callback prefix counts. True means the URL was consumed, even
        // though the token exchange has only just started.
        if (url.contains(TWITTER_OAUTH_CALLBACK_URL)) {
            // the query carries the OAuth token and verifier, so it is left out of the log
            L.e("twitter url=", url.split("\\?", 2)[0]);
            final String url_final=url;
            // The exchange runs on its own thread because retrieveAccessToken is synchronous. As a
            // result, onLogin is called from that thread. If the exchange fails, the exception
            // only reaches L.e and onLogin is not called at all.
            new Thread() {
                @Override
                public void run() {
                    try {
                        final String oauth_verifier = Uri.parse(url_final).getQueryParameter("oauth_verifier");
                        // оба запроса синхронные!!!
                        mProvider.retrieveAccessToken(mConsumer,
                                oauth_verifier);
                        Service s = new Service(2);
                        s.setToken(mConsumer.getToken());
                        s.setTokenSecret(mConsumer.getTokenSecret());
                        onLogin.onLogin(2, s);

                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            }.start();

        } else {
            result = false;
        }
        return result;
    }

    @Override
    public String getAuthUrl() {
        // the query carries the request token, so it is left out of the log
        L.e("url=", url == null ? null : url.split("\\?", 2)[0]);
        return  url;
    }

}
