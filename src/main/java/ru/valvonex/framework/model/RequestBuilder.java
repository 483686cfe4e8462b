/*
 * Accumulates URL-encoded name=value pairs joined by '&'. build adds a leading '?' for query
 * strings, and buildPost returns the bare pairs for request bodies. The IAppInfo constructor adds
 * subsite and app_version. The boolean constructor lets an IRequestable add common parameters once
 * the buffer exists.
 */
package ru.valvonex.framework.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestBuilder {

    private final StringBuilder mStringBuilder;

    public RequestBuilder() {
        this(false, null);
    }

    public RequestBuilder(IAppInfo appInfo) {
        this();
        if (appInfo != null) {
            putParametr("subsite", appInfo.getPlatform());
            putParametr("app_version", appInfo.getVersion());
        }
    }

    public RequestBuilder(boolean addCommon, IRequestable iRequestable) {
        mStringBuilder = new StringBuilder();
        if (addCommon && (iRequestable != null)) {
            iRequestable.addCommon(this);
        }
    }

    public String build() {
        return "?" + mStringBuilder.toString();
    }

    public String buildPost() {
        return mStringBuilder.toString();
    }

    @Override
    public String toString() {
        return build();
    }

    /**
     * Adds the common parameters to a request.
     */
    public static interface IRequestable {
        void addCommon(final RequestBuilder params);
    }

    /**
     * A separator goes only before the second and later pairs.
     */
    private void prepereAddParametr() {
        if (mStringBuilder.length() > 0) {
            mStringBuilder.append('&');
        }
    }

    /**
     * Counts characters, not pairs, so 0 means no parameters.
     */
    public int size() {
        return mStringBuilder.length();
    }

    /**
     * Only the value is encoded, and the name is appended raw. null becomes "null", and repeated
     * names are kept: putParametr("a", "x y") appends "a=x+y".
     */
    public RequestBuilder putParametr(final String name, final Object object) {
        prepereAddParametr();
        mStringBuilder.append(name);
        mStringBuilder.append('=');
        try {
            mStringBuilder.append(URLEncoder.encode(String.valueOf(object), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this path is not expected to run.
            throw new RuntimeException(e);
        }
        return this;
    }

}
