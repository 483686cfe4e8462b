/*
 * Keeps decoded images for reuse at two levels: a process-wide memory cache of drawables and a
 * folder of PNG files under the application's cache directory. getInstance builds the single
 * instance lazily from the Presenter's application context, so the Presenter must be set up before
 * the first call. addBitmapToCache marks a RecyclingBitmapDrawable as cached before storing it,
 * and the memory cache's entryRemoved clears that mark when it drops or replaces the entry, so the
 * drawable may recycle its bitmap once no view shows it. Disc entries are found by the same key
 * through a hashed file name.
 */
package ru.valvonex.client.view.widget.images.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import ru.valvonex.framework.utils.L;

/**
 * One cache for the whole process: drawables in memory, up to an eighth of the heap, least
 * recently used dropped first; bitmaps on disc as PNG files in the application's cache folder,
 * named by the MD5 of the key.
 */
public class ImageCache {
    private static final String DISC_CACHE_DIR = "images";

    private static ImageCache sInstance = null;

    private final LruCache<String, BitmapDrawable> mMemoryCache;
    private final File mDiscCacheDir;

    public static synchronized ImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCache(new File(Presenter.getInst().getApplicationContext().getCacheDir(), DISC_CACHE_DIR));
        }
        return sInstance;
    }

    private ImageCache(File discCacheDir) {
        mDiscCacheDir = discCacheDir;
        // The capacity is in kilobytes to match sizeOf: a heap limit of 64 MB gives 65536 KB / 8 =
        // 8192 KB of drawables.
        mMemoryCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {

            /**
             * Size in kilobytes.
             */
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // The +1 counts every entry as at least one unit, so a bitmap under 1 KB still
                // uses up room; 300000 bytes gives 292 + 1 = 293.
                return value.getBitmap().getByteCount() / 1024 + 1;
            }

            /**
             * A dropped drawable may be recycled once no view shows it.
             */
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // LruCache also calls this when put replaces the value under a key, so a replaced
                // drawable loses its cached mark too.
                if (oldValue instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                }
            }
        };
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * @param toDisc also write the bitmap to the disc cache
     */
    public void addBitmapToCache(String key, BitmapDrawable drawable, boolean toDisc) {
        // The mark is set before put, so it is already in place when the cache holds the drawable;
        // if the key held another drawable, entryRemoved clears that one's mark.
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsCached(true);
        }
        mMemoryCache.put(key, drawable);
        if (toDisc) {
            putToDiscCache(key, drawable.getBitmap());
        }
    }

    /**
     * @return the bitmap stored for the key, or null when there is none
     */
    public Bitmap getFromDiscCache(String key) {
        final File file = getDiscCacheFile(key);
        // A missing file gives null without any decoding.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Write errors are only logged.
     */
    public void putToDiscCache(String key, Bitmap bitmap) {
        // The folder is created on every write, so one removed while the process runs comes back;
        // if it cannot be made, the FileOutputStream below fails and the error is logged.
        mDiscCacheDir.mkdirs();
        try {
            final FileOutputStream out = new FileOutputStream(getDiscCacheFile(key));
            try {
                // PNG is lossless, so the quality value of 100 has no effect for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            L.e(e);
        }
    }

    private File getDiscCacheFile(String key) {
        String name;
        try {
            // Signum 1 makes the digest a positive number; toString(16) drops leading zeros, so a
            // name may be shorter than 32 hex digits but is always the same for the same key.
            name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            // The name is then the key's hashCode in decimal, which may be negative.
            name = String.valueOf(key.hashCode());
        }
        return new File(mDiscCacheDir, name);
    }
}
