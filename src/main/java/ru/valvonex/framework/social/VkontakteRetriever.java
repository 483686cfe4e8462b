/*
 * Handles a browser login that ends on a success page carrying a URL-encoded JSON session after a
 * fixed prefix. isNeedUrl decodes that JSON and stores mid, sid and secret both in a Service and
 * in preferences, then calls onLogin. getAuthUrl builds the start page from the app id.
 * getQueryMap is a static helper that this class does not call.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;

import com.hippoapp.asyncmvp.core.PreferencesManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

class VkontakteRetriever extends TokenRetriever {

    public VkontakteRetriever(Dialog dialog, AuthDialog.OnLogin onLogin) {
        super(dialog, onLogin);
    }

    @Override
    public String getAuthUrl() {
        return "http://vk.com/login.php?app=" + BaseConstants.VKONTAKTE_APP_ID + "&layout=touch&type=browser&settings=0";
    }

    /**
     * Splits on '&' and then on '='. A pair with nothing after '=' throws
     * ArrayIndexOutOfBoundsException, a value containing '=' is cut at it, and a duplicate name
     * keeps its last value. Example: "a=1&b=2" gives {a=1, b=2}.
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
        // Stays true for the success URL and for the failure page. It also stays true when parsing
        // throws, because the catch does not reset it; any other URL gives false.
        boolean result = true;
        try {
            if (url.contains("login_success")) {
                final String session_key;
                // Strips the prefix by its length, so the URL must begin with exactly that prefix;
                // only the presence of "login_success" was checked above.
                session_key = url.substring("http://vk.com/api/login_success.html#session=".length());
                Service s = new Service(0);
                JSONObject json_data;
                json_data = new JSONObject(URLDecoder.decode(session_key));
                s.mid = json_data.getString("mid");
                s.sid = json_data.getString("sid");
                s.secret = json_data.getString("secret");

                // The session is written to preferences before onLogin runs, so it is stored even
                // if the callback throws.
                PreferencesManager.getInst().put("pref_vk_mid", s.mid);
                PreferencesManager.getInst().put("pref_vk_sid", s.sid);
                PreferencesManager.getInst().put("pref_vk_secret", s.secret);

                onLogin.onLogin(0, s);
            } else if (!"http://vk.com/api/login_failure.html".equals(url))
                result = false;
        } catch (Exception e) {
            L.e(e);
        }
        return result;
    }
}
