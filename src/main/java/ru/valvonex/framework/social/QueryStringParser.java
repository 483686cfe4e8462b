/*
 * Splits a query string on '&' into a map of decoded names and values that getQueryParamValue
 * reads.
 */
package ru.valvonex.framework.social;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the values of a query string or URL fragment such as "access_token=...&expires_in=...".
 */
public class QueryStringParser {
    private final Map<String, String> mParams = new HashMap<String, String>();

    public QueryStringParser(String query) {
        for (String param : query.split("&")) {
            final int split = param.indexOf('=');
            // Pieces with no '=' or with an empty name are skipped, so "a=1&b&=2" keeps only a.
            // The value is everything after the first '=', so "t=x=y" gives "x=y"; a repeated name
            // keeps its last value.
            if (split > 0) {
                mParams.put(Uri.decode(param.substring(0, split)), Uri.decode(param.substring(split + 1)));
            }
        }
    }

    /**
     * Null when the name is absent.
     */
    public String getQueryParamValue(String name) {
        return mParams.get(name);
    }
}
