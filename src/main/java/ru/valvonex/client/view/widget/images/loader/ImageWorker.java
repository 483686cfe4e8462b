package ru.valvonex.client.view.widget.images.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *         This class wraps up completing some arbitrary long running work when
 *         loading a bitmap for an ImageFetcherCallback. It handles things like using a memory and
 *         disk cache and running the work in a background thread.
 */
public abstract class ImageWorker {

    /**
     * Never assigned a non-null value in this class; both setLoadingImage overloads reset it to
     * null.
     */
    private Bitmap mLoadingBitmap;

    private static final int CORE_POOL_SIZE = 5;
    /**
     * Shared by every ImageWorker instance because they are static.
     */
    private static long totalTime = 0, totalSize = 0;
    protected Resources mResources;
    private boolean mExitTasksEarly = false;
    protected boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            // Worker threads are numbered from 1 upward across the whole pool, e.g.
            // "AsyncImageView #1", "AsyncImageView #2".
            final Thread thread = new Thread(r, "AsyncImageView #" + mCount.getAndIncrement());
            int prior = Looper.getMainLooper().getThread().getPriority();

            // Runs workers one priority step below the main thread so image decoding yields to the
            // UI. If the main thread is at 5, workers get 4. If it is already at MIN_PRIORITY (1),
            // workers stay at 1 rather than going below it.
            if (prior - 1 >= Thread.MIN_PRIORITY) {
                prior -= 1;
            }

            thread.setPriority(prior);
            return thread;
        }
    };

    /**
     * One pool of 5 threads is shared by every ImageWorker. Any further tasks queue until a thread
     * frees up.
     */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(CORE_POOL_SIZE, sThreadFactory);


    private ImageCache mImageCache;

    protected ImageWorker(final Context context) {
        mResources = context.getResources();
        mImageCache = ImageCache.getInstance();
        setInDensity(context);
    }

    /**
     * Sets in density.
     *
     * @param context the context
     */
    public void setInDensity(Context context) {
        final DisplayMetrics mm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(mm);
    }

    /**
     * Load image.
     *
     * @param data     the data
     * @param listener the listener
     */
    public void loadImage(final Object data, ImageFetcher.ImageFetcherCallback listener) {
        loadImage(data, null, listener);
    }

    /**
     * Load image.
     *
     * @param data         the data
     * @param previewImage the preview image
     * @param listener     the listener
     */
    public void loadImage(final Object data, final String previewImage, ImageFetcher.ImageFetcherCallback listener) {
        // A null key returns without calling the listener, so no success or failure callback is
        // ever made.
        if (data == null) {
            return;
        }
        BitmapDrawable value = null;
        BitmapDrawable preview = null;

        if (mImageCache != null) {
            // The memory cache key is String.valueOf(data), so two data objects with equal strings
            // share one entry.
            value = mImageCache.getBitmapFromMemCache(String.valueOf(data));
            if (value == null && !TextUtils.isEmpty(previewImage)) {
                preview = mImageCache.getBitmapFromMemCache(previewImage);
            }
        }

        if (value != null) {
            // A memory hit is delivered synchronously. Clearing the helper unbinds any task still
            // running for this callback, so its later result is dropped.
            listener.onImageLoadingEnded(value, String.valueOf(String.valueOf(data)), true);
            listener.setAsyncHelper(null);
        } else if (preview != null) {
            listener.onImageLoadingEnded(preview, String.valueOf(String.valueOf(data)), true);
            load(data, listener);
        } else {
            load(data, listener);
        }
    }


    /**
     * Creates an async task that gets an image and then notifies the callback about the result.
     * This task can be canceled
     *
     * @param data
     * @param imageLoadingListener
     */
    private void load(final Object data, ImageFetcher.ImageFetcherCallback imageLoadingListener) {
        // False means the same data is already loading for this callback, so no second task is
        // started.
        if (cancelPotentialWork(data, imageLoadingListener)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageLoadingListener);
            final AsyncHelper helper = new AsyncHelper(task);
            // The helper must be attached before the task starts. Otherwise getAttachedImageView
            // in the background could see no binding and skip loading.
            imageLoadingListener.setAsyncHelper(helper);
            task.executeOnExecutor(EXECUTOR, data);
        }
    }

    /**
     * Clears the placeholder bitmap; the given bitmap is ignored.
     *
     * @param bitmap The bitmap to set.
     */
    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = null;
    }

    /**
     * Clears the placeholder bitmap; the given resource is ignored.
     *
     * @param resId A resource to decode.
     */
    public void setLoadingImage(int resId) {
        mLoadingBitmap = null;
    }

    /**
     * If set to true, running tasks skip loading and deliver no result. Also resumes paused work.
     *
     * @param exitTasksEarly True if tasks should exit early.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Wakes tasks blocked on pause so they can reach the early-exit checks.
        setPauseWork(false);
    }

    /**
     * Subclasses should override this to define any processing work that must happen to produce the final bitmap.
     * If the work in this method takes a long time, ensure that periodic checks are made on getAttachedImageView() to
     * ensure that it is still valid, and interrupt the task if appropriate.
     *
     * @param data The data identifying the image to be fetched from this worker.
     * @param view The callback the image is loaded for.
     * @return The processed bitmap
     */
    protected abstract Bitmap processBitmap(Object data, ImageFetcher.ImageFetcherCallback view);

    /**
     * Get the {@link ru.valvonex.client.view.widget.images.loader.ImageCache} instance used by the worker.
     *
     * @return The ImageCache object
     */
    protected ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * Cancels <code>BitmapWorkerTask</code> attached to ImageFetcherCallback <code>data</code>
     *
     * @param data the data
     */
    public static void cancelWork(ImageFetcher.ImageFetcherCallback data) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(data);

        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }


    /**
     * Returns true if the current BitmapWorkerTask has been canceled or if there was no BitmapWorker task running
     *
     * @param data     The data identifies of the task.
     * @param callback The callback listener to check for a BitmapWorkerTask with;
     * @return True if the current BitmapWorkerTask has been canceled or if there was no BitmapWorker task running;
     */
    public static boolean cancelPotentialWork(Object data, ImageFetcher.ImageFetcherCallback callback) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(callback);
        boolean result = true;

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;

            // data is only assigned inside doInBackground. A queued task that has not started yet
            // has null data, so it is always cancelled and replaced, even for the same key.
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress.
                result = false;
            }
        }

        return result;
    }

    /**
     * @param callback to look for <code>BitmapWorkerTask</code> in
     * @return Retrieve the currently active work task (if any) associated with this callback. null if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageFetcher.ImageFetcherCallback callback) {
        if (callback != null) {
            final AsyncHelper asyncHelper = callback.getAsyncHelper();
            if (asyncHelper != null) {
                return asyncHelper.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * The actual AsyncTask that will asynchronously process the image.
     */
    private class BitmapWorkerTask extends AsyncTask<Object, Void, BitmapDrawable> {
        private final WeakReference<ImageFetcher.ImageFetcherCallback> imageViewReference;
        private Object data;

        public BitmapWorkerTask(final ImageFetcher.ImageFetcherCallback imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        /**
         * Background processing.
         */
        @Override
        protected BitmapDrawable doInBackground(final Object... params) {
            // Recorded here so cancelPotentialWork can compare keys once the task is running.
            data = params[0];
            String s = String.valueOf(data);
            BitmapDrawable drawable = null;
            boolean toDiscCache = false;
            // Wait here if work is paused and the task is not cancelled
            synchronized (mPauseWorkLock) {
                // The condition is rechecked after every wake or interrupt. The task leaves only
                // when work is resumed or the task is cancelled.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            try {
                Bitmap bitmap = null;

                // If the image cache is available and this task has not been cancelled by another thread and the callback that was originally bound to this task is still bound back to this task
                // and our "exit early" flag is not set then try and fetch the bitmap from the cache
                if (mImageCache != null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                    bitmap = mImageCache.getFromDiscCache(s);
                }

                // Numeric data is treated as a drawable resource id
                try {
                    // A numeric key is decoded as a drawable resource, but only when the disk
                    // cache had nothing. Id 0 is skipped. Non-numeric keys throw and are ignored.
                    int imageId = Integer.parseInt(s);
                    if (bitmap == null && imageId != 0) {
                        bitmap = BitmapFactory.decodeResource(mResources, imageId);
                    }
                } catch (NumberFormatException imageId) {
                }

                // If the bitmap was not found in the cache and this task has not been cancelled by another thread and the callback that was originally bound to this task is still
                // bound back to this task and our "exit early" flag is not set, then call the main process method (as implemented by a subclass)
                if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                    bitmap = processBitmap(params[0], getAttachedImageView());
                    // Only bitmaps from processBitmap are flagged for the disk cache. Disk hits
                    // and resource decodes pass false.
                    toDiscCache = true;
                }

                // If the bitmap was processed and the image cache is available, then add the processed bitmap to the cache for future use. Note we don't check if the task was cancelled here,
                // if it was, and the thread is still running, we may as well add the processed bitmap to the cache for future use.
                if (bitmap != null) {
                    drawable = new RecyclingBitmapDrawable(mResources, bitmap);

                    if (mImageCache != null) {
                        mImageCache.addBitmapToCache(s, drawable, toDiscCache);
                    }
                }
            } catch (Throwable e) {
                // Any failure, including running out of memory, leaves drawable null. The callback
                // is then told the load failed, if it is still attached.
                Log.e("ImageWorker", "image load from server error", e);
            }

            return drawable;
        }

        /**
         * Once the image is processed, passes it to the attached callback
         */
        @Override
        protected void onPostExecute(BitmapDrawable value) {
            // A cancelled or early-exit task reports failure even if a bitmap was produced.
            boolean bValue = isCancelled() || mExitTasksEarly;
            if (bValue) {
                value = null;
            }
            final ImageFetcher.ImageFetcherCallback imageView = getAttachedImageView();
            // If the callback was collected or rebound to a newer task, nothing is delivered.
            if (imageView != null) {
                if (value != null) {
                    imageView.onImageLoadingEnded(value, String.valueOf(data), false);
                } else {
                    imageView.onImageLoadingFailed(null);
                }
                // Unbinding lets the next cancelPotentialWork for this callback see no running
                // task.
                imageView.setAsyncHelper(null);
            }
        }

        @Override
        protected void onCancelled(final BitmapDrawable value) {
            super.onCancelled();
            synchronized (mPauseWorkLock) {
                // Wakes every paused task. Cancelled ones leave the wait loop, and the rest go
                // back to waiting.
                mPauseWorkLock.notifyAll();
            }
        }


        /**
         * Returns the callback associated with this task as long as the callback's task still points to this task as well. Returns null otherwise.
         */
        private ImageFetcher.ImageFetcherCallback getAttachedImageView() {
            // Null is returned both when the callback has been collected and when it now points to
            // a different task.
            final ImageFetcher.ImageFetcherCallback imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }
    }

    /**
     * Provide access to the currently running BitmapWorkerTask.
     */
    public static class AsyncHelper {
        /**
         * Weak so the helper held by a callback does not keep a finished task alive.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncHelper(BitmapWorkerTask bitmapWorkerTask) {
            super();
            bitmapWorkerTaskReference =
                    new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    public void setPauseWork(boolean b) {
        synchronized (mPauseWorkLock) {
            // Updated under the lock so waiting tasks see the new value when notified.
            mPauseWork = b;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }
}
