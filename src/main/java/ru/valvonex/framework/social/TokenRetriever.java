/*
 * Base WebViewClient for the login dialogs. Each subclass supplies the start page and a URL test;
 * this class runs that test on every page start and dismisses the owning dialog once it returns
 * true. Load errors also close the dialog and show a connection-error toast. The static factories
 * map a service code to a subclass, and ShareAuthDialog uses them when it gets no retriever.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import ru.valvonex.framework.FrameworkResources;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

public abstract class TokenRetriever extends WebViewClient implements BaseConstants.SocialKeys {
    public Dialog dialog;
    protected AuthDialog.OnLogin onLogin;

    public TokenRetriever(Dialog dialog, AuthDialog.OnLogin onLogin) {
        this.dialog = dialog;
        this.onLogin = onLogin;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // isNeedUrl may do the login work itself, such as parsing the URL or starting a token
        // exchange, before it returns true.
        boolean f = isNeedUrl(url);
        L.e(url, " ", f);
        if (f && dialog != null) {
            dialog.dismiss();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Without a dialog, nothing beyond the base call happens on an error.
        if (dialog != null) {
            dialog.dismiss();
            Toast.makeText(dialog.getContext(), FrameworkResources.R.string.error_connection, Toast.LENGTH_LONG).show();
        }
    }

    public abstract String getAuthUrl();

    public abstract boolean isNeedUrl(String url);


    /**
     * Codes map as 0 VkontakteRetrieverQuath, 1 FacebookRetriever, 2 TwitterRetrieverToken, 3
     * OdnoklassnikiRetrieverToken and 4 MailRetrieverToken; any other code returns null, and
     * ShareAuthDialog then shows nothing.
     */
    public static TokenRetriever getByShareService(int service, Dialog dialog, AuthDialog.OnLogin login) throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException {
        TokenRetriever retriever = null;
        switch (service) {
            case 0:
                retriever = new VkontakteRetrieverQuath(dialog, login);
                break;
            case 1:
                retriever = new FacebookRetriever(dialog, login);
                break;
            case 2:
                retriever = new TwitterRetrieverToken(dialog, login);
                break;
            case 3:
                retriever = new OdnoklassnikiRetrieverToken(dialog, login);
                break;
            case 4:
                retriever = new MailRetrieverToken(dialog, login);
                break;
        }
        return retriever;
    }

    /**
     * Covers only codes 0–2 and uses TwitterRetriever instead of TwitterRetrieverToken; codes 3
     * and 4 return null here.
     */
    public static TokenRetriever getByService(int service, Dialog dialog, AuthDialog.OnLogin login) {
        TokenRetriever retriever = null;
        switch (service) {
            case 0:
                retriever = new VkontakteRetrieverQuath(dialog, login);
                break;
            case 1:
                retriever = new FacebookRetriever(dialog, login);
                break;
            case 2:
                retriever = new TwitterRetriever(dialog, login);
                break;
        }
        return retriever;
    }
}
