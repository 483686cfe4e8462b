/*
 * Handles the Mail.Ru OAuth token login inside the auth WebView. getAuthUrl gives the authorize
 * page. isNeedUrl checks every page start for the success redirect and pulls access_token and
 * x_mailru_vid from the URL fragment. It puts them into a Service of type 4, which goes to
 * onLogin. A true return makes TokenRetriever dismiss the dialog.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

class MailRetrieverToken extends TokenRetriever {

    private static final String AUTH_URL = "https://connect.mail.ru/oauth/authorize?client_id="+BaseConstants.MAIL_ID+"&response_type=token&redirect_uri=http%3A%2F%2Fconnect.mail.ru%2Foauth%2Fsuccess.html&display=mobile&scope=stream";

    public MailRetrieverToken(Dialog dialog, AuthDialog.OnLogin login) {
        super(dialog, login);
    }

    @Override
    public String getAuthUrl() {
        return AUTH_URL;
    }

    /**
     * Later pairs with the same name overwrite earlier ones; e.g. "a=1&b=2" gives {a=1, b=2}.
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }
        return map;
    }

    @Override
    public boolean isNeedUrl(String url) {
        try {
            // If either key is missing, the method still returns true, which closes the dialog
            // without a login.
            if (url.startsWith("http://connect.mail.ru/oauth/success.html#")) {
                String vid = "x_mailru_vid=";
                if (url.indexOf(vid) < 0 || url.indexOf("access_token=") < 0) {
                    return true;
                }
                // Each value runs from just after its key to the next '&' or the end; e.g.
                // ...#access_token=T&x_mailru_vid=42 gives token T and mid 42.
                int start = url.indexOf(vid) + vid.length();
                String mid = url.substring(start);
                if (mid.contains("&"))
                    mid = mid.split("&")[0];
                String access_token = "access_token=";
                start = url.indexOf(access_token) + access_token.length();
                String token = url.substring(start);
                if (token.contains("&"))
                    token = token.split("&")[0];
                Service service = new Service(4);
                service.setToken(token);
                service.userId = mid;
                onLogin.onLogin(4, service);
            } else {
                // The success page without a fragment also counts as finished; any other URL
                // returns false and keeps loading.
                if (!url.startsWith("http://connect.mail.ru/oauth/success.html")) {
                    return false;
                }
            }
        } catch (Exception e) {
            L.e(e);
        }
        return true;
    }
}
