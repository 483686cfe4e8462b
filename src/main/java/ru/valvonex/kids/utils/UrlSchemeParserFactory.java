/*
 * Maps a deep-link host and its path segments to one SchemeParser, which then turns the segments
 * into a single call on the shared UrlSchemeObserver. That call carries a fragment type number and
 * an optional Bundle of extras. getParser only picks and builds the parser; nothing opens until
 * the caller invokes openFromScheme, whose boolean says whether the observer was called. Every
 * parser is an inner class holding the observer the factory was built with. The path-based parsers
 * keep the caller's list as given.
 */
package ru.valvonex.kids.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.utils.BaseUtils;

public class UrlSchemeParserFactory {
    private final UrlSchemeUtils.UrlSchemeObserver mObserver;

    public UrlSchemeParserFactory(final UrlSchemeUtils.UrlSchemeObserver observer) {
        mObserver = observer;
    }

    /**
     * Host comparison is exact and case-sensitive. An empty or null host with no path segments
     * selects the app-root parser. An empty host with segments fails every equals test and gets
     * the default parser, which opens nothing. For example, host "catalogue" with
     * ["genre","id","13"] yields a CatalogueSchemeParser holding that list.
     */
    public SchemeParser getParser(String host, List<String> paths) {
        if (TextUtils.isEmpty(host) && paths.isEmpty()) {
            return new AppSchemeParser(mObserver);
        } else if (host.equals("catalogue")) {
            return new CatalogueSchemeParser(mObserver, paths);
        } else if (host.equals("downloads")) {
            return new DownloadsSchemeParser(mObserver);
        } else if (host.equals("favourites")) {
            return new FavoritesSchemeParser(mObserver);
        } else if (host.equals("settings")) {
            return new SettingsSchemeParser(mObserver, paths);
        } else if (host.equals("content")) {
            return new ContentSchemeParser(mObserver, paths);
        } else if (host.equals("compilation")) {
            return new CompilationSchemeParser(mObserver, paths);
        } else if (host.equals("collection")) {
            return new CollectionSchemeParser(mObserver, paths);
        } else if (host.equals("promo")) {
            return new PromoSchemeParser(mObserver);
        }

        return new DefautlSchemeParser(mObserver);
    }

    /**
     * As a non-static inner class, a parser exists only through a factory instance. Subclasses
     * call the package-visible observer directly, and each openFromScheme returns true only after
     * calling it.
     */
    public abstract class SchemeParser {
        final UrlSchemeUtils.UrlSchemeObserver mObserver;

        public SchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer) {
            mObserver = observer;
        }

        public abstract boolean openFromScheme();

    }

    private class AppSchemeParser extends SchemeParser {
        public AppSchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer) {
            super(observer);
        }

        /**
         * Opens fragment type 2 with a null Bundle, so the observer must accept null outData.
         */
        @Override
        public boolean openFromScheme() {
            mObserver.openFragmentFromUrlScheme(null, 2);
            return true;
        }
    }

    private class CatalogueSchemeParser extends  SchemeParser {
        final List<String> paths;

        public CatalogueSchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer, List<String> paths) {
            super(observer);
            this.paths = paths;
        }

        /**
         * Only the first segment is read for pop and all. For genre, the numeric id is used only
         * when there are at least three segments and the second is exactly "id".
         */
        @Override
        public boolean openFromScheme() {
            boolean result = false;
            if (paths.size() != 0) {
                if (paths.size() > 0) {
                    String lvl1 = paths.get(0);
                    if (lvl1.equals("pop")) {
                        final Bundle bundle = new Bundle();
                        bundle.putInt("key_main_catalog_tab", 1);
                        mObserver.openFragmentFromUrlScheme(bundle, 2);
                        result = true;
                    } else if (lvl1.equals("all")) {
                        final Bundle bundle = new Bundle();
                        bundle.putInt("key_main_catalog_tab", 2);
                        mObserver.openFragmentFromUrlScheme(bundle, 2);
                        result = true;
                    } else if (lvl1.equals("genre")) {
                        // ["genre","id","13"] stores selection_id 13 and opens type 6, while
                        // ["genre"] or ["genre","x","13"] opens catalogue tab 3 instead. A
                        // non-numeric third segment makes parseInt throw NumberFormatException
                        // before the observer is called.
                        if (paths.size() > 2 && paths.get(1).equals("id")) {
                            String genreId = paths.get(2);
                            final Bundle bundle = new Bundle();
                            bundle.putInt("selection_id", Integer.parseInt(genreId));
                            mObserver.openFragmentFromUrlScheme(bundle, 6);
                            result = true;
                        } else {
                            final Bundle bundle = new Bundle();
                            bundle.putInt("key_main_catalog_tab", 3);
                            mObserver.openFragmentFromUrlScheme(bundle, 2);
                            result = true;
                        }
                    }
                }
            }

            // With an unknown first segment or no segments at all, result stays false and the
            // observer is never called.
            return result;
        }
    }

    private class DownloadsSchemeParser extends  SchemeParser {
        public DownloadsSchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer) {
            super(observer);
        }

        /**
         * Opens fragment type 3 with key_menu_item_position 1 and ignores any path segments.
         */
        @Override
        public boolean openFromScheme() {
            final Bundle bundle = new Bundle();
            bundle.putInt("key_menu_item_position", 1);
            mObserver.openFragmentFromUrlScheme(bundle, 3);
            return true;
        }
    }

    private class FavoritesSchemeParser extends  SchemeParser {
        public FavoritesSchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer) {
            super(observer);
        }

        /**
         * Works like the downloads parser, with menu position 2 and fragment type 4; path segments
         * are ignored.
         */
        @Override
        public boolean openFromScheme() {
            final Bundle bundle = new Bundle();
            bundle.putInt("key_menu_item_position", 2);
            mObserver.openFragmentFromUrlScheme(bundle, 4);
            return true;
        }
    }

    private class SettingsSchemeParser extends SchemeParser {
        private final List<String> paths;

        public SettingsSchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer, List<String> paths) {
            super(observer);
            this.paths = paths;
        }

        @Override
        public boolean openFromScheme() {
            final Bundle bundle = new Bundle();
            bundle.putInt("key_menu_item_position", 3);
            boolean result = false;
            // A bare settings link opens fragment type 5 without the main-page flag.
            if (paths.size() == 0) {
                mObserver.openFragmentFromUrlScheme(bundle, 5);
                result = true;
            } else {
                // Every subpage request carries the main-page flag. On tablets all four subpages
                // open type 5, and key_settings_item picks the pane: downloads 0, contactus 1,
                // account 2, agreement 3. On phones each subpage opens its own fragment type.
                bundle.putBoolean(UrlSchemeUtils.KEY_URL_SCHEME_OPEN_MAIN_PAGE, true);
                if (paths.get(0).equals("downloads")) {
                    if (BaseUtils.isTablet()) {
                        bundle.putInt("key_settings_item", 0);
                        mObserver.openFragmentFromUrlScheme(bundle, 5);
                    } else {
                        mObserver.openFragmentFromUrlScheme(bundle, 8);
                    }
                    result = true;
                } else if (paths.get(0).equals("agreement")) {
                    if (BaseUtils.isTablet()) {
                        bundle.putInt("key_settings_item", 3);
                        mObserver.openFragmentFromUrlScheme(bundle, 5);
                    } else {
                        mObserver.openFragmentFromUrlScheme(bundle, 11);
                    }
                    result = true;
                } else if (paths.get(0).equals("contactus")) {
                    if (BaseUtils.isTablet()) {
                        bundle.putInt("key_settings_item", 1);
                        mObserver.openFragmentFromUrlScheme(bundle, 5);
                    } else {
                        mObserver.openFragmentFromUrlScheme(bundle, 9);
                    }
                    result = true;
                } else if (paths.get(0).equals("account")) {
                    if (BaseUtils.isTablet()) {
                        bundle.putInt("key_settings_item", 2);
                        mObserver.openFragmentFromUrlScheme(bundle, 5);
                    } else {
                       // On phones the account subpage depends on login state: type 10 when
                       // UserController has no current user, type 12 otherwise.
                       if(UserController.getInstance().getCurrentUser() == null) {
                           mObserver.openFragmentFromUrlScheme(bundle, 10);
                       } else {
                           mObserver.openFragmentFromUrlScheme(bundle, 12);
                       }
                    }
                    result = true;
                }
            }

            // An unrecognised first segment returns false without calling the observer.
            return result;
        }
    }

    private class ContentSchemeParser extends  SchemeParser {
        private final List<String> paths;

        public ContentSchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer, List<String> paths) {
            super(observer);
            this.paths = paths;
        }

        /**
         * Needs at least two segments with the first exactly "open". The second is parsed as an
         * int and stored under KEY_URL_SCHEME_PLAY_VIDEO before type 2 opens; for example,
         * content/open/42 stores 42. Extra segments are ignored.
         */
        @Override
        public boolean openFromScheme() {
            boolean result = false;
            if (paths.size() > 1) {
                String lvl1 = paths.get(0);
                if (lvl1.equals("open")) {
                    final String vId = paths.get(1);

                    final Bundle bundle = new Bundle();

                    bundle.putInt(UrlSchemeUtils.KEY_URL_SCHEME_PLAY_VIDEO, Integer.parseInt(vId));
                    mObserver.openFragmentFromUrlScheme(bundle, 2);
                    result = true;
                }
            }

            return result;
        }
    }

    private class CompilationSchemeParser extends  SchemeParser {
        private final List<String> paths;

        public CompilationSchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer, List<String> paths) {
            super(observer);
            this.paths = paths;
        }

        /**
         * Follows the same rules as the content parser, but stores the id under
         * KEY_URL_SCHEME_PLAY_EPISODE.
         */
        @Override
        public boolean openFromScheme() {
            boolean result = false;
            if (paths.size() > 1) {
                String lvl1 = paths.get(0);
                if (lvl1.equals("open")) {
                    final String vId = paths.get(1);

                    final Bundle bundle = new Bundle();

                    bundle.putInt(UrlSchemeUtils.KEY_URL_SCHEME_PLAY_EPISODE, Integer.parseInt(vId));
                    mObserver.openFragmentFromUrlScheme(bundle, 2);
                    result = true;
                }
            }

            return result;
        }
    }

    private class CollectionSchemeParser extends  SchemeParser {
        private final List<String> paths;

        public CollectionSchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer, List<String> paths) {
            super(observer);
            this.paths = paths;
        }

        /**
         * Follows the same rules as the content parser, but stores the id under
         * KEY_URL_SCHEME_PLAY_SELECTION.
         */
        @Override
        public boolean openFromScheme() {
            boolean result = false;
            if (paths.size() > 1) {
                String lvl1 = paths.get(0);
                if (lvl1.equals("open")) {
                    final String vId = paths.get(1);

                    final Bundle bundle = new Bundle();

                    bundle.putInt(UrlSchemeUtils.KEY_URL_SCHEME_PLAY_SELECTION, Integer.parseInt(vId));
                    mObserver.openFragmentFromUrlScheme(bundle, 2);
                    result = true;
                }
            }

            return result;
        }
    }

    private class PromoSchemeParser extends  SchemeParser {
        public PromoSchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer) {
            super(observer);
        }

        /**
         * Opens fragment type 14 with the main-page flag set; this parser is never given the path
         * segments.
         */
        @Override
        public boolean openFromScheme() {
            final Bundle bundle = new Bundle();
            bundle.putBoolean(UrlSchemeUtils.KEY_URL_SCHEME_OPEN_MAIN_PAGE, true);
            mObserver.openFragmentFromUrlScheme(bundle, 14);

            return true;
        }
    }

    private class DefautlSchemeParser extends SchemeParser {
        public DefautlSchemeParser(final UrlSchemeUtils.UrlSchemeObserver observer) {
            super(observer);
        }

        /**
         * Used for unknown hosts; it reports failure without touching the observer, so
         * openByUrlScheme returns false.
         */
        @Override
        public boolean openFromScheme() {
            return false;
        }
    }
}
