/*
 * Turns a list of name/value pairs into a ready Apache HttpClient request for one URL: a GET query
 * string, a raw UTF-8 body, or a URL-encoded form. The caller sets url first (through the
 * constructor), then calls buildRequestparams, then executes the public request field itself.
 * OdnoklassnikiRetrieverToken uses the form variant for its token exchange.
 */
package ru.valvonex.framework.social;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import ru.valvonex.framework.utils.L;

public class HttpRequestParam {
    public static final int REQUEST_METHOD_GET = 1;
    public static final int REQUEST_METHOD_POST_BODY = 2;
    public static final int REQUEST_METHOD_POST_FORM = 3;
    /**
     * Null until buildRequestparams runs, and it stays null for a method constant outside 1–3.
     */
    public HttpRequestBase request;
    public Uri url;

    public HttpRequestParam() {
    }

    public HttpRequestParam(Uri url) {
        this.url = url;
    }

    /**
     * If building the entity throws, the request object still exists but has no body.
     */
    public void buildRequestparams(List<WallPost.ParamEntry> params, int reqestMethod) {
        switch (reqestMethod) {
            case REQUEST_METHOD_GET:
                // The query string keeps a trailing '&'; e.g. [a=1, b="x y"] gives url?a=1&b=x+y&.
                this.request = new HttpGet(url.toString() + "?" + buildGetRequest(params));
                break;
            case REQUEST_METHOD_POST_BODY:
                this.request = new HttpPost(url.toString());
                try {
                    ((HttpPost) request).setEntity(buildPostRequest(params));
                } catch (UnsupportedEncodingException e) {
                    L.e("error build post req");
                }
                break;
            case REQUEST_METHOD_POST_FORM:
                this.request = new HttpPost(url.toString());
                try {
                    ((HttpPost) request).setEntity(buildFormPostRequest(params));
                    // These headers are added only in form mode.
                    this.request.setHeader("Content-Encoding", "utf-8");
                    this.request.setHeader("Accept", "application/json");
                } catch (UnsupportedEncodingException e) {
                    L.e("error build post req");
                }
                break;

        }
    }

    private String buildGetRequest(List<WallPost.ParamEntry> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            WallPost.ParamEntry temp = params.get(i);
            // Only values are percent-encoded, with the one-argument URLEncoder.encode and its
            // default charset; names are appended unchanged.
            sb.append(temp.name).append('=').append(URLEncoder.encode(temp.value)).append('&');
        }
        return sb.toString();
    }

    private StringEntity buildPostRequest(List<WallPost.ParamEntry> params) throws UnsupportedEncodingException {
        // Same text as the GET query, trailing '&' included, sent as a UTF-8 string body.
        return new StringEntity(buildGetRequest(params), org.apache.http.protocol.HTTP.UTF_8);
    }

    private HttpEntity buildFormPostRequest(List<WallPost.ParamEntry> params) throws UnsupportedEncodingException {
        List<NameValuePair> entryList = new ArrayList<NameValuePair>(1);
        for (int i = 0; i < params.size(); i++) {
            WallPost.ParamEntry temp = params.get(i);
            entryList.add(new BasicNameValuePair(temp.name, temp.value));
        }
        // UrlEncodedFormEntity encodes both names and values in UTF-8 and sets the form content
        // type.
        return new UrlEncodedFormEntity(entryList, "UTF-8");
    }

}
