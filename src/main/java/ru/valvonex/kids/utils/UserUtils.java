/*
 * Clears every cookie held by the WebView CookieManager, after creating the CookieSyncManager
 * instance with Presenter's application context, and then calls
 * FbAuthHelper.logoutWithoutConfirmation.
 */
package ru.valvonex.kids.utils;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.social.FbAuthHelper;

public class UserUtils {
    public static void fbLogout() {
        CookieSyncManager.createInstance(Presenter.getInst().getApplicationContext());
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        FbAuthHelper.logoutWithoutConfirmation();
    }
}
