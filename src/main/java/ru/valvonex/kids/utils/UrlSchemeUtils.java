/*
 * Handles incoming rukidsiviclient URIs. openByUrlScheme splits a Uri into scheme, host and path
 * segments and, when the scheme matches, asks UrlSchemeParserFactory for a parser chosen by host.
 * That parser's openFromScheme tells the UrlSchemeObserver which fragment type to open and with
 * which Bundle. The string constants are Bundle keys that the parsers put into that Bundle.
 */
package ru.valvonex.kids.utils;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class UrlSchemeUtils {

    public static final String KEY_URL_SCHEME_OPEN_MAIN_PAGE                   = "key_url_scheme_open_main_page";

    public static final String KEY_URL_SCHEME_PLAY_VIDEO                       = "key_url_scheme_play_video";
    public static final String KEY_URL_SCHEME_PLAY_EPISODE                     = "key_url_scheme_play_episode";
    public static final String KEY_URL_SCHEME_PLAY_SELECTION                   = "key_url_scheme_play_selection";

    /**
     * Any Exception ends up as false instead of propagating. This covers a NumberFormatException
     * from a non-numeric id segment and a NullPointerException from a null Uri.
     */
    public static boolean openByUrlSchemeSafe(final Uri data, UrlSchemeUtils.UrlSchemeObserver observer) {
        boolean result = false;
        try {
            result = UrlSchemeUtils.openByUrlScheme(data, observer);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     *
     * @param data - for example
     *             Uri.parse("rukidsiviclient://content/open/video_id")
     *             Uri.parse("rukidsiviclient://compilation/open/video_id")
     *             Uri.parse("rukidsiviclient://collection/open/video_id")
     *
     *             Uri.parse("rukidsiviclient://promo"),
     *
     *             Uri.parse("rukidsiviclient://catalogue/pop"),
     *             Uri.parse("rukidsiviclient://catalogue/all")
     *             Uri.parse("rukidsiviclient://catalogue/genre")
     *             Uri.parse("rukidsiviclient://catalogue/genre/id/13")
     *
     *             Uri.parse("rukidsiviclient://settings"),
     *             Uri.parse("rukidsiviclient://settings/downloads"),
     *             Uri.parse("rukidsiviclient://settings/agreement"),
     *             Uri.parse("rukidsiviclient://settings/contactus"),
     *             Uri.parse("rukidsiviclient://settings/account"),
     *
     *             Uri.parse("rukidsiviclient://favourites"),
     *
     *             Uri.parse("rukidsiviclient://downloads"),
     *
     * @return - true if intent action completed, false otherwise
     */
    public static boolean openByUrlScheme(final Uri data, final UrlSchemeObserver observer) throws Exception {
        final String scheme = data.getScheme(); // "rukidsiviclient"
        final String host = data.getHost(); // "content", "compilation", "collection", "promo", "catalogue", "settings", ...
        final List<String> paths = data.getPathSegments(); // [video id]

        boolean result = false;
        // Putting the literal first makes a null scheme compare false. Any other scheme, or none,
        // skips parsing and returns false without calling the observer.
        if("rukidsiviclient".equals(scheme)){
            final UrlSchemeParserFactory factory = new UrlSchemeParserFactory(observer);
            final UrlSchemeParserFactory.SchemeParser parser = factory.getParser(host, paths);
            // A new factory and parser are built on every call, and the result is whatever the
            // chosen parser returns.
            result = parser.openFromScheme();
        }

        return result;
    }

    /**
     * Implemented by the caller and driven by the parsers. fragmentType is an integer chosen by
     * the parser, and outData is null for the app-root case.
     */
    public interface UrlSchemeObserver {
        abstract void openFragmentFromUrlScheme(Bundle outData, int fragmentType);
    }

}
