/*
 * Builds catalogue API queries, sends them through Http using the connection address and
 * credentials from Settings, and turns each response into model objects with a single DataParser.
 * Asynchronous requests return the running task and report to a listener. The synchronous ones
 * return the parsed result or pass on IviConnectException. Settings are created on first use. The
 * class also downloads advertisement files on a background thread into the cache folder and trims
 * the image cache in onDestroy.
 */
package ru.valvonex.child.data.impl;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.Settings;
import ru.valvonex.child.cache.BaseImageContentHandler;
import ru.valvonex.child.data.Age;
import ru.valvonex.child.data.Category;
import ru.valvonex.child.data.DataService;
import ru.valvonex.child.data.Gender;
import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.data.Selection;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.utils.CacheUtils;
import ru.valvonex.child.utils.Http;
import ru.valvonex.child.utils.IviConnectException;
import ru.valvonex.child.utils.ListenedTask;

public class DataLoader {

    private static final String TAG = "DataLoader";

    /**
     * Sent as the count parameter of the related-video request.
     */
    private static final int MAX_RELATED_COUNT = 64;

    boolean isCategoryLoading;
    protected List<Integer> mYearFilterOptions;

    private List<Category> mCategories = new ArrayList<Category>();
    private Settings mSettings;

    private DataParser mParser;

    /**
     * Fills the fixed category list with ids 14 to 17 and creates the parser that every request
     * callback shares.
     */
    public DataLoader(){
        mCategories.add(new Category(14, "Кино"));
        mCategories.add(new Category(15, "Сериалы"));
        mCategories.add(new Category(16, "Программы"));
        mCategories.add(new Category(17, "Сериалы"));

        mParser = new DataParser();
    }

    public void onCreate() {
    }

    /**
     * Reads the query address, username and password from the same lazily created Settings, so the
     * first call here creates it.
     */
    private ListenedTask<?, ?, ?> loadDataAsync(String query, Http.OnTextLoaded callback) {
        return Http.loadTextAsync(getSettings().Connection().getUriForQuery(query),
                getSettings().Connection().getUsername(),
                getSettings().Connection().getPassword(), callback);
    }

    public ListenedTask<?, ?, ?> loadUrlAsync(String url, String lgn, String pass, int method, String data, Http.OnTextLoaded callback) {
        return Http.loadTextAsync(url, lgn, pass, method, data, callback);
    }

    /**
     * Leaves out parameters whose value is null or whose string form is empty, so unused filters
     * drop out, and always adds subsite last. For example, from 0 and to 19 give
     * "promo/v2/?from=0&to=19&subsite=" followed by Settings.apiSiteId, because the number 0 has
     * the non-empty string "0".
     */
    private String makeQuery(String source, QueryParam... params) {
        final Uri.Builder builder = new Uri.Builder().encodedPath(source);
        for (QueryParam param : params) {
            if (param.second != null && param.second.toString().length() > 0) {
                builder.appendQueryParameter(param.first, param.second.toString());
            }
        }
        builder.appendQueryParameter("subsite", Settings.apiSiteId);
        return builder.build().toString();
    }

    private static QueryParam param(String key, Object value) {
        return new QueryParam(key, value);
    }

    /**
     * Names a key and value pair for makeQuery.
     */
    private static class QueryParam extends Pair<String, Object> {

        public QueryParam(String first, Object second) {
            super(first, second);
        }

    }
    /**
     * The listener may be null here; the response is parsed only once onLoaded delivers it.
     */
    public ListenedTask<?, ?, ?> requestPromotion(int from, int to, final DataService.OnListDataRecieved<Promotion> listener){
        return loadDataAsync(makeQuery("promo/v2/", param("from", from), param("to", to)), new Http.OnTextLoaded() {
            @Override
            public void onLoaded(String uri, String data) {
                if (listener != null) listener.onRecieved(mParser.parsePromotionList(data));
            }

            @Override
            public void onError(IviConnectException e) {
                if (listener != null) listener.onError(e);
            }

        });
    }

    @SuppressLint("DefaultLocale")
    public ListenedTask<?, ?, ?> requestCategoryContent(String from, String to, DataService.VideoSortKind sort, String category, String genre, String country, String year_from, String year_to, Age age, Gender gender, final DataService.OnListDataRecieved<Video> listener){
        // Default is sent as Pop; the enum name is lowercased for the query, so Pop becomes "pop".
        DataService.VideoSortKind sotrKindReq = sort == DataService.VideoSortKind.Default? DataService.VideoSortKind.Pop : sort;
        // A null age or gender is replaced by the ANY value instead of being left out, while null
        // or empty string filters are dropped by makeQuery.
        return loadDataAsync(makeQuery("catalogue/v2/",
                param("from", from),
                param("to", to),
                param("category", category),
                param("genre", genre),
                param("country", country),
                param("sort", sotrKindReq.toString().toLowerCase()),
                param("year_from", year_from),
                param("year_to", year_to),
                param("age", age == null ? Age.AGE_ANY.getId() : age.getId()),
                param("gender", gender == null ? Gender.ANY.getId() : gender.getId())),
                new Http.OnTextLoaded() {
                    @Override
                    public void onLoaded(String uri, String data) {
                        List<Video> contents = mParser.parseVideoList(data);
                        // Unlike requestPromotion, this callback calls the listener without a null
                        // check, so a listener must be supplied.
                        listener.onRecieved(contents);
                    }

                    @Override
                    public void onError(IviConnectException e) {
                        listener.onError(e);
                    }

                });
    }

    /**
     * Synchronous: the response of the videoinfo query is parsed into a Video, and connection
     * failures propagate as IviConnectException.
     */
    public Video requestVideoInfo(int id) throws IviConnectException {

        final String req = makeQuery("videoinfo/", param("id", id));
        final String result = Http.loadText(getSettings().Connection().getUriForQuery(req),
                getSettings().Connection().getUsername(),
                getSettings().Connection().getPassword());

        return mParser.parseVideoInfo(result);
    }

    public Settings getSettings() {
        if (mSettings == null) {
            mSettings = new Settings();
        }
        return mSettings;
    }

    /**
     * Pages through the compilation, using the count already collected as the offset: if the first
     * page holds 20 videos, the next request sends from=20. Loading stops at the first null or
     * empty page.
     */
    public List<Video> requestVideosByCompilation(int id) throws IviConnectException {
        List<Video> resultList = new ArrayList<Video>();

        List<Video> items;

        // Load pages until the server returns an empty list
        do {
            final String req = makeQuery("videofromcompilation/", param("id", id), param("from", resultList.size()));
            final String text = Http.loadText(getSettings().Connection().getUriForQuery(req),
                    getSettings().Connection().getUsername(),
                    getSettings().Connection().getPassword());
            items = mParser.parseVideoList(text);
            if (items != null && items.size() > 0) {
                resultList.addAll(items);
            }
        } while (items != null && items.size() > 0);

        return resultList;
    }

    /**
     * Only stored and returned here; the class itself never reads it.
     */
    private boolean mConnectionErrorState;

    public boolean getConnectionErrorState() {
        return mConnectionErrorState;
    }

    public void setConnectionErrorState(boolean val) {
        mConnectionErrorState = val;
    }

    /**
     * Joins the strings in argument order; with no arguments the result is an empty string.
     */
    public static String buildString(String ... strs){
        StringBuilder builder = new StringBuilder();
        for(String str : strs){
            builder.append(str);
        }
        return builder.toString();
    }

    /**
     * Trims the image cache folder to Settings.MAX_CACHE_SIZE.
     */
    public void onDestroy() {
		CacheUtils.purgeCacheFolder(BaseImageContentHandler.CACHE.getAbsolutePath(), Settings.MAX_CACHE_SIZE);
    }

    /**
     * The local file is named after the last path segment of the url, so two urls ending in the
     * same segment write to the same cache file. The download runs on a thread at priority 2,
     * below Thread.NORM_PRIORITY of 5, and this method returns at once.
     */
    public void preLoadAdv(String url){
        Uri uri = Uri.parse(url);
        String localPath = Settings.Cache().getCacheFolder() + "/" + uri.getLastPathSegment();
        PostRollDownloader download = new PostRollDownloader(url, localPath);
        download.setPriority(2);
        download.start();
    }

    private class PostRollDownloader extends Thread {

        private String mUrl;
        private String mPath;

        public PostRollDownloader(String url, String path){
            mUrl = url;
            mPath = path;
        }

        @Override
        public void run() {
            // Urls shorter than six characters are ignored without any download.
            if(mUrl == null || mUrl.length() < 6) return;

            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(null, mUrl);
                URLConnection connection = url.openConnection();

                // download the file
                input = new BufferedInputStream(connection.getInputStream(), 2048);
                // The false flag overwrites any existing file instead of appending.
                output = new BufferedOutputStream(new FileOutputStream(mPath, false), 2048);

                int total = 0;
                int count;
                // Copies one byte at a time through the buffered streams; total ends as the number
                // of bytes written.
                while ((count = input.read()) != -1) {
                    total++;
                    // writing data to file
                    output.write(count);
                }
                Log.i(TAG, "preLoadAdv count: " + total);

            } catch (MalformedURLException e) {
            } catch (IOException e) {
            } finally {
                // Each stream is closed in its own try so a failure closing the input still lets
                // the output be closed.
                if (input != null)
                    try {
                        input.close();
                    } catch (IOException e) {}
                if (output != null)
                    try {
                        output.close();
                    } catch (IOException e) {}
            }

        }
    }

    public List<Video> requestRelatedContent(int id) throws IviConnectException {
        final String req = makeQuery("video/related/", param("id", id), param("count", MAX_RELATED_COUNT));
        final String text = Http.loadText(getSettings().Connection().getUriForQuery(req),
                getSettings().Connection().getUsername(),
                getSettings().Connection().getPassword());

        List<Video> related = mParser.parseVideoList(text);

        // Walks from the end so that removing an item does not shift the items still to be
        // checked; serials are dropped from the result.
        for (int i = related.size() - 1; i >= 0 ; --i) {
            if (related.get(i).isSerial){
                related.remove(i);
            }
        }

        return related;
    }

    /**
     * On a connection error the exception is only printed and the parser receives the empty
     * string, so the caller gets no exception.
     */
    public List<Selection> requestSelection(){
        final String req = makeQuery("selections/");
        String text = "";
        try {
            text = Http.loadText(getSettings()
                        .Connection()
                        .getUriForQuery(req), 
                    getSettings().Connection().getUsername(),
                    getSettings().Connection().getPassword());
        } catch (IviConnectException e) {
            e.printStackTrace();
        }
        return mParser.parseSelectionsList(text);
    }

    /**
     * Synchronous; connection failures propagate as IviConnectException.
     */
    public List<Video> requestSelectionCatalog(int selectionId) throws IviConnectException {
        final String req = makeQuery("selection/contents/", param("id", selectionId));
        String text = Http.loadText(getSettings().Connection().getUriForQuery(req),
                getSettings().Connection().getUsername(),
                getSettings().Connection().getPassword());

        return mParser.parseVideoList(text);
    }

    /**
     * Uri.Builder encodes the search text as a query parameter; an empty query is left out by
     * makeQuery.
     */
    public List<Video> requestSearchQuery(String query) throws IviConnectException {
        final String req = makeQuery("search/", param("query", query));
        final String text = Http.loadText(getSettings().Connection().getUriForQuery(req),
                getSettings().Connection().getUsername(),
                getSettings().Connection().getPassword());
        return mParser.parseVideoList(text);
    }
}
