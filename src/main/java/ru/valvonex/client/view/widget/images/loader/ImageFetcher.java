/*
 * A single shared fetcher downloads images over HTTP and passes the response stream to the
 * inherited decoder, which reads options, requested size and the compression flag from the
 * ImageFetcherCallback it is given. Views implement that callback and get results back through
 * onImageLoadingEnded or onImageLoadingFailed. loadToCacheIfNotExist prefetches an image into the
 * disc cache on a background task without showing it. After close, the next getInstance call
 * builds a new fetcher.
 */
package ru.valvonex.client.view.widget.images.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.valvonex.framework.utils.L;

/**
 * Loads images by URL and decodes them through {@link ImageResizer}.
 */
public class ImageFetcher extends ImageResizer {
    private static ImageFetcher sInstance = null;
    private static Object object = new Object();

    /**
     * On the first call the fetcher is built with the application context from Presenter; later
     * calls return the same instance until close clears it.
     */
    public static synchronized ImageFetcher getInstance() {
        final Context appContext = Presenter.getInst().getApplicationContext();

        if (sInstance == null) {
            synchronized (object) {
                if (sInstance == null) {
                    sInstance = new ImageFetcher(appContext);
                }
            }
        }

        return sInstance;
    }

    /**
     * Tasks are flagged to exit early before the reference is dropped, so work already queued on
     * this instance can stop.
     */
    public void close() {
        setExitTasksEarly(true);
        sInstance = null;
    }

    /**
     * Блокируем конструктор
     *
     * @param context
     */
    private ImageFetcher(Context context) {
        super(context);
    }

    /**
     * интерфейс ImageFetcherCallback
     */
    public interface ImageFetcherCallback {
        /**
         * нужно ли сжимать изображение согласно индивидуальным размерам
         * {@link ImageResizer#calculateInSampleSize(android.graphics.BitmapFactory.Options, int, int)}
         *
         * @return false - нет, true - да
         */
        boolean compressToRecommendedSize();

        /**
         * получить опции битмапизации
         * {@link android.graphics.BitmapFactory}
         */
        BitmapFactory.Options getOptions();

        /**
         * BaseAsyncImageView shows the drawable directly when isInMemoryCache is true and fades it
         * in otherwise.
         */
        void onImageLoadingEnded(BitmapDrawable drawable, String url, boolean isInMemoryCache);

        void onImageLoadingFailed(Throwable exception);

        /**
         * получить требуемые размеры для картинки
         * могут быть null, устанавливает вьюха
         * {@link ru.valvonex.client.view.widget.images.loader.BaseAsyncImageView#getReqSize()}
         */
        Point getReqSize();

        void setAsyncHelper(ImageWorker.AsyncHelper drawable);

        ImageWorker.AsyncHelper getAsyncHelper();
    }

    /**
     * work with image;
     *
     * @param data
     * @return
     */
    private Bitmap processBitmap(String data, ImageFetcherCallback callback) {
        return load(data, callback);
    }

    @Override
    protected Bitmap processBitmap(Object data, ImageFetcherCallback callback) {
        // String.valueOf turns any key into text, so a resource id such as 123 becomes "123"; new
        // URL then throws MalformedURLException, an IOException, and load logs it and returns
        // null.
        return processBitmap(String.valueOf(data), callback);
    }

    public static final int IO_BUFFER_SIZE = 8 * 1024;

    /**
     * Downloads the image and decodes it into a bitmap.
     *
     * @param urlString The URL to fetch
     * @return The resized bitmap,
     * <p/>
     * maybe null
     */
    public Bitmap load(String urlString, ImageFetcherCallback callback) {
        HttpURLConnection urlConnection = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = urlConnection.getInputStream();

            // The decoder reads the whole stream into memory and closes it before decoding twice,
            // once for bounds and once for pixels.
            return decodeSampledBitmapFromStream(in, callback);
        } catch (IOException e) {
            L.ee("Error in downloadBitmap - " + e);
        } finally {
            if (urlConnection != null) {
                // Runs on success and on failure, so the connection is released either way.
                urlConnection.disconnect();
            }
        }
        return null;
    }

    public void loadToCacheIfNotExist(final String url) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final ImageCache cache = ImageCache.getInstance();
                // The download happens only when both the memory cache and the disc cache miss.
                if (cache.getBitmapFromMemCache(url) == null && cache.getFromDiscCache(url) == null) {
                    // With a null callback the decoder uses the shared default options and never
                    // samples, so inSampleSize stays 1.
                    final Bitmap bitmap = processBitmap(url, null);
                    if (bitmap != null) {
                        cache.putToDiscCache(url, bitmap);
                        // The bitmap exists only to be written to disc, so it is recycled right
                        // after.
                        bitmap.recycle();
                    }
                }
                return null;
            }
        }.execute();
    }
}
