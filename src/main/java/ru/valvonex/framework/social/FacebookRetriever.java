package ru.valvonex.framework.social;

import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;

import ru.valvonex.framework.model.RequestBuilder;
import ru.valvonex.framework.utils.BaseConstants;

class FacebookRetriever extends TokenRetriever {

    @Override
    public boolean isNeedUrl(String url) {
        // Returns true only for the success redirect with a fragment; any other URL, or that
        // redirect without a fragment, returns false.
        if (url.contains("fbconnect://success")) {
            if (Uri.parse(url).getFragment() != null) {
                QueryStringParser query = new QueryStringParser(Uri.parse(url).getFragment());
                Service service = new Service(1);
                String accessToken = query.getQueryParamValue("access_token");
                service.setToken(accessToken);
                onLogin.onLogin(1, service);
                return true;
            }
        }
        return false;
    }

    public FacebookRetriever(Dialog dialog, AuthDialog.OnLogin onLogin) {
        super(dialog, onLogin);
    }

    @Override
    public String getAuthUrl() {
        // The scope is the base permissions joined by commas, or empty when there are none.
        String permissions = "";
        if (BaseConstants.BASE_PERMISSIONS.length > 0) {
            permissions = TextUtils.join(",", BaseConstants.BASE_PERMISSIONS);
        }
        RequestBuilder builder = new RequestBuilder();
        builder.putParametr("display", "touch");
        builder.putParametr("scope", permissions);
        builder.putParametr("client_id", BaseConstants.FACEBOOK_APP_ID);
        builder.putParametr("redirect_uri", "fbconnect://success");
        // user_agent asks for the token in the redirect's fragment, which is where isNeedUrl reads
        // it.
        builder.putParametr("type", "user_agent");
        return "https://m.facebook.com/dialog/oauth" + builder.build();
    }

}
