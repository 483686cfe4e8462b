/*
 * Handles a tap on an ad: in the background it works out which address to open, then on the main
 * thread opens it in a viewer app and reports the click-tracking links. Links containing
 * ad.adriver.ru are requested with a Referer, the ad user agent and a saved cookie, and the first
 * redirect that leaves the original host becomes the address to open; any other link is opened as
 * given. The newUrl field carries the result from doInBackground to onPostExecute.
 */
package ru.valvonex.framework.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hippoapp.asyncmvp.core.PreferencesManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

import ru.valvonex.client.media.base.AvdStatistics;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

public class AdClickTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private String url;
    private String[] clickTracking;
    /**
     * Address to open; stays null if the resolving request fails before any redirect is seen, and
     * then nothing is opened.
     */
    protected String newUrl;
    public AdClickTask(Context context, String url) {
        this(context, url, null);
    }
    public AdClickTask(Context context, String url, String[] clickTracking) {
        super();
        mContext = context;
        this.url = url;
        L.d("url: ", url);
        this.clickTracking = clickTracking;
        if (clickTracking!=null){
            StringBuilder sb = new StringBuilder();
            for (String s : clickTracking) {
                sb.append(s).append(", ");
            }
            L.d("clickTracking: ", sb.toString());
        }
    }
    @Override
    protected Void doInBackground(Void... params) {
        if (url.contains("ad.adriver.ru")) {
            try {
                // The local newUrl and url shadow the fields, so the redirect handler below
                // reaches the fields through AdClickTask.this.
                String newUrl = url;
                final URL url = new URL(null, newUrl);

                final DefaultHttpClient httpclient = new DefaultHttpClient();
                final HttpGet get = new HttpGet(newUrl);
                get.setHeader("Referer", "http://videoservice.example/");
                get.setHeader("User-Agent", BaseConstants.USER_AGENT_AVD);
                // The cookie saved under cid_cookie in preferences is forwarded only when one is
                // present.
                String cid_cookie = PreferencesManager.getInst().get("cid_cookie", null);
                if (cid_cookie != null) {
                    get.setHeader("Cookie", cid_cookie);
                    L.d("setHeader Cookie: ", cid_cookie);
                }

                // Stops at the first redirect to a foreign host and opens that address instead
                DefaultRedirectHandler defaultRedirectHandler = new DefaultRedirectHandler() {

                    @Override
                    public URI getLocationURI(HttpResponse response,
                            HttpContext context) throws ProtocolException {
                        URI u = super.getLocationURI(response, context);

                        final String locationURIHost = u.getHost();
                        L.d("locationURIHost: ", locationURIHost);
                        String urlHost = url.getHost();
                        L.d("urlHost: ", urlHost);
                        // A different host, e.g. a redirect from ad.adriver.ru to shop.example,
                        // stores that location and aborts the request, so the target page is
                        // opened in the viewer rather than fetched here.
                        if (!u.getHost().equals(url.getHost())) {
                            AdClickTask.this.newUrl = u.toString();
                            L.d("redirect url newUrl: ", AdClickTask.this.newUrl);
                            get.abort();
                        } else {
                            // A same-host hop keeps the original ad link as the result and lets
                            // the redirect continue.
                            AdClickTask.this.newUrl = AdClickTask.this.url;
                            L.d("newUrl from url: ", AdClickTask.this.newUrl);
                        }
                        return super.getLocationURI(response, context);
                    }

                    @Override
                    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {

                        return super.isRedirectRequested(response, context);
                    }

                };
                httpclient.setRedirectHandler(defaultRedirectHandler);
                httpclient.execute(get);


            } catch (MalformedURLException e) {
                L.e(e);
            } catch (ClientProtocolException e) {
                L.e(e);
            } catch (IOException e) {
                L.e(e);
            }
        } else{
            // Links not on ad.adriver.ru need no resolving and are opened unchanged.
            newUrl = url;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        L.d("newUrl: ", newUrl);
        // A null or empty result means no page opens and no audit is sent.
        if (!TextUtils.isEmpty(newUrl)) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
            // The new-task flag is needed because the stored Context may not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(i);
                // Tracking links are reported only after the viewer started; when no app handles
                // the address the exception is logged and no audit goes out.
                AvdStatistics.sendAudits(-1, clickTracking);
            } catch (ActivityNotFoundException e) {
                L.ee(e);

            }
        }
    }
}
