/*
 * Runs the Odnoklassniki OAuth authorization-code login. The WebView loads AUTH_URL. When the
 * browser reaches REDIRECT_URL, isNeedUrl starts a background thread that reads the code query
 * parameter. The thread posts the code, app id and app secret as a form to the token endpoint,
 * parses access_token from the JSON reply and reports a Service of type 3 through onLogin.
 * isNeedUrl returns true at once, so the dialog closes before the exchange ends. onLogin runs on
 * that worker thread and is skipped entirely if the exchange fails.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

class OdnoklassnikiRetrieverToken extends TokenRetriever {

    /**
     * Must match the redirect_uri sent both in AUTH_URL and in the token request; isNeedUrl acts
     * only when a page with this prefix starts.
     */
    private static final String REDIRECT_URL = "http://api.vk.com/blank.html";
    /**
     * Asks for a code rather than a token, so a second server call is needed to get the access
     * token.
     */
    private static final String AUTH_URL =
            "http://www.odnoklassniki.ru/oauth/authorize?client_id="+ BaseConstants.ODNOKLASSNIKI_APP_ID
                    + "&scope=SET STATUS;VALUABLE ACCESS"
                    + "&response_type=code&redirect_uri=" + REDIRECT_URL;

    public OdnoklassnikiRetrieverToken(Dialog dialog, AuthDialog.OnLogin login) {
        super(dialog, login);
    }

    @Override
    public String getAuthUrl() {
        return AUTH_URL;
    }

    /**
     * Same splitting as in MailRetrieverToken; e.g. "code=abc&x=1" gives {code=abc, x=1}.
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
    public boolean isNeedUrl(final String url) {
        // Prefix match, so the redirect with any query string starts the exchange; other URLs
        // return false and keep loading.
        if (url.startsWith(REDIRECT_URL)) {
            // exchange the authorization code for an access token off the UI thread
            new Thread() {
                @Override
                public void run() {
                    try {
                        Uri uri = Uri.parse(url);
                        // getQueryParameter returns null when the redirect has no code, and the
                        // request is still sent with it.
                        String code = uri.getQueryParameter("code");
                        Service service = new Service(3);

                        // Form fields of the authorization_code grant; redirect_uri repeats the
                        // value used on the authorize call.
                        List<WallPost.ParamEntry> params = new ArrayList<WallPost.ParamEntry>();
                        params.add(new WallPost.ParamEntry("code", code));
                        params.add(new WallPost.ParamEntry("redirect_uri", REDIRECT_URL));
                        params.add(new WallPost.ParamEntry("grant_type", "authorization_code"));
                        params.add(new WallPost.ParamEntry("client_id", BaseConstants.ODNOKLASSNIKI_APP_ID));
                        params.add(new WallPost.ParamEntry("client_secret", BaseConstants.ODNOKLASSNIKI_SECRET_KEY));
                        HttpRequestParam mParams = new HttpRequestParam(Uri.parse("https://api.odnoklassniki.ru/oauth/token.do"));
                        mParams.buildRequestparams(params, HttpRequestParam.REQUEST_METHOD_POST_FORM);
                        // Sets the form content type explicitly on top of the headers
                        // buildRequestparams added.
                        mParams.request.setHeader("Content-type", "application/x-www-form-urlencoded");
                        // A new client with plain and TLS schemes on their default ports is built
                        // for each exchange and shut down in the finally block below.
                        SchemeRegistry schemeRegistry = new SchemeRegistry();
                        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                        HttpParams httpParams = new BasicHttpParams();
                        httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
                        httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
                        // Expect: 100-continue is turned off, so the form goes out in one request
                        // without waiting for an interim reply.
                        httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
                        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                        ClientConnectionManager clientConnectionManager = new SingleClientConnManager(httpParams, schemeRegistry);
                        DefaultHttpClient mHttpClient = new DefaultHttpClient(clientConnectionManager, httpParams);

                        try {
                            HttpResponse httpResponse = mHttpClient.execute(mParams.request);
                            HttpEntity httpEntity = httpResponse.getEntity();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
                            StringBuilder stringBuilder = new StringBuilder();
                            String sResponse;
                            // Lines are joined without separators, which is enough for a JSON
                            // reply.
                            while ((sResponse = bufferedReader.readLine()) != null) {
                                stringBuilder = stringBuilder.append(sResponse);
                            }
                            bufferedReader.close();
                            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                            // getString throws when the reply has no access_token, so onLogin is
                            // skipped and only a log line remains.
                            service.setToken(jsonObject.getString("access_token"));
                            L.e("access token received", " <<<<<<<<<<<<");
                            onLogin.onLogin(3, service);
                        } catch (Exception e) {
                            L.e("error execute ", e.toString());
                        } finally {
                            // Releases the connection whether the exchange succeeded or not.
                            mHttpClient.getConnectionManager().shutdown();
                        }
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            }.start();
        } else
            return false;
        return true;
    }
}
