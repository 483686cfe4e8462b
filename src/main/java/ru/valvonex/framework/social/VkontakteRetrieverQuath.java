/*
 * Handles an OAuth implicit-grant login. getAuthUrl asks for a token with the listed scopes, to be
 * delivered to the redirect page. isNeedUrl pulls access_token and user_id out of any URL that
 * carries them and passes them to onLogin in a Service. It also reports whether the URL is on the
 * redirect page.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

class VkontakteRetrieverQuath extends TokenRetriever {
    public static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
    public static final String SETTINGS = "offline,email,friends,photos,video";

    public VkontakteRetrieverQuath(Dialog dialog, AuthDialog.OnLogin onLogin) {
        super(dialog, onLogin);
    }

    @Override
    public String getAuthUrl() {
        return "https://oauth.vk.com/authorize?client_id=" + BaseConstants.VKONTAKTE_APP_ID + "&scope=" + SETTINGS + "&redirect_uri=" + REDIRECT_URL + "&display=touch&response_type=token ";
    }

    /**
     * Parses the same way as VkontakteRetriever.getQueryMap and is not called in this class.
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
        boolean result = true;
        try {
            if (url.contains("access_token=")) {
                // Takes everything after the key, up to the next '&'. Example:
                // "...#access_token=T&expires_in=0&user_id=42" gives token "T" here and id "42"
                // below.
                int index=url.indexOf("access_token=")+"access_token=".length();
                String token = url.substring(index);
                if (token.contains("&")){
                    token = token.split("&")[0];
                }

                index=url.indexOf("user_id=")+"user_id=".length();
                String my_id = url.substring(index);
                if (my_id.contains("&")){
                    my_id = my_id.split("&")[0];
                }
                // The id and token are stored as userId and token, and copied into mid and sid as
                // well, so code reading either pair sees the same login.
                Service s = new Service(0);
                s.setToken(token);
                s.userId= my_id;

                s.mid = my_id;
                s.sid = token;

                onLogin.onLogin(0, s);
            } 
            // Runs regardless of the token branch: true means the URL is on the redirect page,
            // whether or not it carried a token. An exception above leaves the result true.
            if (!url.startsWith(REDIRECT_URL))
                result = false;
        } catch (Exception e) {
            L.e(e);
        }
        return result;
    }
}
