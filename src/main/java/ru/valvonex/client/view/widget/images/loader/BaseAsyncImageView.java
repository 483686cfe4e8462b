package ru.valvonex.client.view.widget.images.loader;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * работает с {@link ImageFetcher} и конструкцией {@link ImageResizer}
 * устаноки ядра:
 * {@link #mUrl} - url
 * {@link #default_res} - static resource
 * {@link #mDefaultBitmap} - default bitmap
 * <p/>
 * Устаноки:
 * {@link #mCompressToRecommendedSize} - сжимать ли картинку
 * <p/>
 * Выдергиваем данные из {@link #mOptions}
 */
public abstract class BaseAsyncImageView extends LinearLayout implements ImageFetcher.ImageFetcherCallback {

    public BaseAsyncImageView(Context context) {
        super(context);
    }

    public BaseAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaseAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only a RecyclingBitmapDrawable is told about its display state. Any other drawable, and
     * null, is ignored, so callers can pass either without checking.
     */
    static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            // The drawable is could be used, notify it
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        }
    }

    /**
     * Sets the drawable shown by this view and updates the displayed bitmap.
     *
     * @param drawable new drawable, may be null
     */
    public void setImageDrawable(Drawable drawable) {
        // Keep a reference to the current drawable so that it canz be notified when the
        // bitmap is no longer displayed.
        notifyDrawable(mDrawable, false);
        // The old drawable is released before the new one is marked. If the same drawable is set
        // again, it therefore ends up marked as displayed.
        notifyDrawable(drawable, true);
        mDrawable = drawable;
        // getBitmap casts to BitmapDrawable, so only a BitmapDrawable or null may be passed here.
        // Any other Drawable throws ClassCastException.
        setImageBitmap((getBitmap()));
    }

    /**
     * Sets default values of
     * {@link ru.valvonex.client.view.widget.images.loader.BaseAsyncImageView#mImageSource} and
     * {@link ru.valvonex.client.view.widget.images.loader.BaseAsyncImageView#mPaused}
     */
    protected void initializeDefaultValues() {
        // mImageSource starts as IMAGE_SOURCE_UNKNOWN, so setDefaultImage shows nothing until
        // setDefaultImageBitmap is called.
        mImageSource = IMAGE_SOURCE_UNKNOWN;
        mPaused = false;
    }

    /**
     * view image
     */
    public class Image extends View {
        /**
         * static length fadeIn animation
         */
        public static final int FADE_ANIMATION_DURATION = 200;

        /**
         * A new bold typeface is created for each Image instance and handed to imageOnDraw on
         * every draw.
         */
        Typeface mBoldTypeFace = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        private Drawable drawable;
        /**
         * animation alpha
         */
        private Animation mAnim = new AlphaAnimation(0.0f, 1.0f);

        {
            mAnim.setDuration(FADE_ANIMATION_DURATION);
            mAnim.setInterpolator(new AccelerateInterpolator());
        }

        private Runnable mClearRun = new Runnable() {
            @Override
            public void run() {
                clearAnimation();
            }
        };

        /**
         * Constructor
         *
         * @param context
         */
        public Image(Context context) {
            super(context);
        }

        public void fadeIn(Drawable d) {
            drawable = d;
            setImageDrawable(drawable);
            startAnimation(mAnim);
            // Clears the finished animation after its duration so it does not stay attached to the
            // view.
            postDelayed(mClearRun, FADE_ANIMATION_DURATION);
        }

        @Override
        public void onDraw(Canvas canvas) {
            imageOnDraw(canvas, mBoldTypeFace);
        }
    }

    private ImageWorker.AsyncHelper async;

    @Override
    public void onImageLoadingEnded(BitmapDrawable drawable, String url, final boolean isInMemoryCache) {
        if (mUrl != null && mUrl.equals(url)) {
            // Results for any url other than the current mUrl are dropped, so a slow load from an
            // earlier setUrl cannot replace a newer image. A memory-cache hit, or a view that
            // already shows a bitmap, is swapped in at once; only a fresh load fades in.
            if (isInMemoryCache || bitmap != null) setImageDrawable(drawable);
            else fadeIn(drawable);
        }
    }

    /**
     * Method called when image loading is failed. Falls back to the default resource, if set.
     *
     * @param exception Exception which became a reason of failure
     */
    @Override
    public void onImageLoadingFailed(Throwable exception) {
        // The resource id is retried as the url, with default 0. That call resets default_res to
        // 0, so a second failure does not loop.
        if (default_res != 0) {
            setUrl(String.valueOf(default_res), 0);
        }
    }

    public void fadeIn(Drawable d) {
        image.fadeIn(d);
    }

    /**
     * {@inheritDoc}
     *
     * @see ru.valvonex.client.view.widget.images.loader.ImageFetcher.ImageFetcherCallback
     * #setAsyncHelper(ru.valvonex.client.view.widget.images.loader.ImageWorker.AsyncHelper)
     */
    @Override
    public void setAsyncHelper(ImageWorker.AsyncHelper drawable) {
        async = drawable;
    }

    /**
     * {@inheritDoc}
     *
     * @see ru.valvonex.client.view.widget.images.loader.ImageFetcher.ImageFetcherCallback
     * #getAsyncHelper()
     */
    @Override
    public ImageWorker.AsyncHelper getAsyncHelper() {
        return async;
    }

    /**
     * {@inheritDoc}
     *
     * @see ru.valvonex.client.view.widget.images.loader.ImageFetcher.ImageFetcherCallback
     * #getReqSize()
     */
    @Override
    public Point getReqSize() {
        // This is 0x0 before layout; calculateInSampleSize then falls back to the display size.
        return new Point(getWidth(), getHeight());
    }

    private boolean mCompressToRecommendedSize = true;

    /**
     * {@inheritDoc}
     *
     * @see ru.valvonex.client.view.widget.images.loader.ImageFetcher.ImageFetcherCallback
     * #compressToRecommendedSize()
     */
    @Override
    public boolean compressToRecommendedSize() {
        return mCompressToRecommendedSize;
    }

    public void setCompressToRecommendedSize(boolean compress) {
        this.mCompressToRecommendedSize = compress;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only image and viewProgress are drawn, whatever other children exist. Both must be
        // assigned before the first draw.
        drawChild(canvas, image, getDrawingTime());
        if (viewProgress.getVisibility() == VISIBLE)
            drawChild(canvas, viewProgress, getDrawingTime());
    }

    protected Rect rect = new Rect();
    protected String mUrl;
    protected BitmapFactory.Options mOptions;
    protected Bitmap bitmap;
    protected Drawable mDrawable;
    protected Bitmap mDefaultBitmap;
    protected int mImageSource;
    protected boolean mPaused;
    protected Image image;
    protected ProgressBar viewProgress;
    protected abstract void imageOnDraw(Canvas canvas, Typeface typeface);

    /**
     * get current drawable in this imageview
     */
    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * get current bitmap in this imageview
     */
    public Bitmap getBitmap() {
        return mDrawable == null ? null : ((BitmapDrawable) mDrawable).getBitmap();
    }

    protected static final int IMAGE_SOURCE_UNKNOWN = -1;
    protected static final int IMAGE_SOURCE_BITMAP = 2;

    /**
     * Устанавливаем bitmap опции. Это могут быть как опциии от {@link BitmapFactory} так и от {@link ImageFetcher}
     *
     * @param options bitmap options
     */
    public void setOptions(BitmapFactory.Options options) {
        mOptions = options;
    }

    /**
     * Получаем bitmap опции. Это могут быть как опциии от {@link BitmapFactory} так и от {@link ImageFetcher}
     *
     * @return bitmap options
     */
    @Override
    public BitmapFactory.Options getOptions() {
        return mOptions;
    }

    protected int default_res = 0;

    /**
     * установка урла
     *
     * @param url         файл
     * @param defaultImge дефолтное значение, может быть помещено в урл
     */
    public void setUrl(String url, String defaultImge) {
        // A reload is skipped only when a bitmap is shown for the same url. A null url always goes
        // through.
        if (bitmap == null || url == null || !url.equals(mUrl)) {

            mUrl = url;

            try {
                // A non-numeric defaultImge throws and is swallowed, so default_res keeps its
                // previous value.
                default_res = Integer.parseInt(defaultImge);
            } catch (Exception e) {
            }

            // With no url but a resource id, the id's decimal string becomes the url to load.
            if (TextUtils.isEmpty(mUrl) && default_res != 0) {
                mUrl = defaultImge;
            }

            if (TextUtils.isEmpty(mUrl)) {
                bitmap = null;
                setDefaultImage();
            } else {
                // Drops the old image first, so it is not shown under the new url while loading.
                // The progress bar then follows isNeedShowProgress.
                setImageDrawable(null);
                // запускаем загрузку изображения
                ImageFetcher.getInstance().loadImage(mUrl, this);
            }
        }
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
        mImageSource = IMAGE_SOURCE_BITMAP;
        mDefaultBitmap = bitmap;
        // The default bitmap is shown only while no loaded bitmap is present.
        setDefaultImage();
    }

    protected void setDefaultImage() {
        if (bitmap == null) {
            switch (mImageSource) {
                case IMAGE_SOURCE_BITMAP:
                    setImageBitmap(mDefaultBitmap);
                    break;
            }
        }
    }

    protected void setImageBitmap(Bitmap bm) {
        bitmap = bm;

        if (bitmap != null) {
            // rect is nulled once a bitmap exists, so imageOnDraw must accept a null rect.
            this.rect = null;
            viewProgress.setVisibility(View.INVISIBLE);
        } else {
            viewProgress.setVisibility(isNeedShowProgress() ? View.VISIBLE : View.INVISIBLE);
        }
        invalidate();
        image.invalidate();
    }

    protected boolean isNeedShowProgress() {
        return false;
    }

    /**
     * установка урла
     *
     * @param url     файл
     * @param resImge from resource
     */
    public void setUrl(String url, int resImge) {
        setUrl(url, String.valueOf(resImge));
    }

    /**
     * устанавливает inDensity для BitmapFactory
     */
    public void setInDensity(int inDensity) {
        // Options are created lazily with dithering and scaling on. The target density is
        // refreshed on every call. For example, inDensity 160 on a 320 dpi screen doubles the
        // decoded size.
        if (mOptions == null) {
            mOptions = new BitmapFactory.Options();
            mOptions.inDither = true;
            mOptions.inScaled = true;
        }
        mOptions.inTargetDensity = getContext().getResources().getDisplayMetrics().densityDpi;
        mOptions.inDensity = inDensity;
    }

    /**
     * get url
     */
    public String getUrl() {
        return mUrl;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.url = mUrl;
        // Only the url and resource id are saved. Restoring calls setUrl, which starts loading
        // again.
        ss.res = default_res;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from this class's onSaveInstanceState; any other Parcelable
        // throws ClassCastException.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        setUrl(ss.url, ss.res);
    }

    protected static class SavedState extends BaseSavedState {
        String url;
        int res;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The read order must match the write order in writeToParcel.
            url = in.readString();
            res = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(url);
            out.writeInt(res);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // Centres every child on its measured size, using integer halves. For example, in a
            // 300x200 view a 100x50 child is placed at left 150-50=100 and top 100-25=75. Layout
            // runs only when the bounds change.
            final int _h = (b - t) / 2;
            final int _w = (r - l) / 2;
            //центрауем
            for (int i = 0; i < getChildCount(); i++) {
                final View view = getChildAt(i);

                final int _hv = _h - view.getMeasuredHeight() / 2;
                final int _wv = _w - view.getMeasuredWidth() / 2;

                view.layout(
                        _wv,
                        _hv,
                        _wv + view.getMeasuredWidth(),
                        _hv + view.getMeasuredHeight());
            }
        }
    }
}
