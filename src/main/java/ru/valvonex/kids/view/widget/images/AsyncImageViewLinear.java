/*
 * Shows one asynchronously fetched bitmap with a loader above it, drawing the bitmap scaled into
 * the padded content area, optionally under a dark overlay and with a favorite icon in the corner.
 * Every setUrl overload funnels into the three-string form, which decides whether to load through
 * the shared ImageFetcher or fall back to the default image. The fetcher later hands back a bitmap
 * through setImageBitmap, which hides the loader and triggers a redraw. onMeasure sizes the loader
 * and then the image child, and the view takes the child's size, while getReqSize tells the
 * fetcher what size to decode for.
 */
package ru.valvonex.kids.view.widget.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import ru.valvonex.child.R;
import ru.valvonex.client.view.widget.images.loader.BaseAsyncImageView;
import ru.valvonex.client.view.widget.images.loader.ImageFetcher;
import ru.valvonex.client.view.widget.images.loader.ImageWorker;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.L;

public class AsyncImageViewLinear extends BaseAsyncImageView {
    /**
     * The favorite icon is static and shared by all instances; it is decoded on the first
     * setFavorite call and never cleared here.
     */
    private static Bitmap mFavorite;
    private ImageWorker.AsyncHelper async;
    private boolean isFavorite = false;
    private boolean mDimmed = false;
    private Paint mDimmedPaint = new Paint();

    /**
     * These hold the decode size requested through the four-argument setUrl; zero means getReqSize
     * falls back to the view's current size.
     */
    private int reqWidth = 0;
    private int reqHeight = 0;

    /**
     * rectDest is the destination rectangle for drawing: the content area inside the padding,
     * recomputed in onSizeChanged.
     */
    protected Rect rectDest = new Rect();
    protected Paint paint = new Paint();
    /**
     * When non-zero, promoW is the preferred width for measuring; it switches the height ratio to
     * 0.4375 and can shrink the loader to zero.
     */
    public int promoW = 0;

    public AsyncImageViewLinear(Context context, AttributeSet attr) {
        super(context, attr);
        mDimmedPaint.setAntiAlias(true);
        mDimmedPaint.setStyle(Paint.Style.FILL);
        // #c0000000 is black at alpha 0xc0 out of 0xff, painted over the bitmap when dimmed.
        mDimmedPaint.setColor(Color.parseColor("#c0000000"));

        viewProgress = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.loader_image_poster, null);
        if (!isNeedShowProgress()) {
            viewProgress.setVisibility(View.GONE);
        }
        image = new Image(context);
        addView(viewProgress);
        addView(image);
        initializeDefaultValues();

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        setInDensity(metrics.densityDpi);
        setEmptyBitmap();
        setCompressToRecommendedSize(false);
    }

    public AsyncImageViewLinear(Context context) {
        this(context, null);
    }

    public void setUrl(final String url, final int failBmpId, final ShortContentInfo contentInfo) {
        setUrl(url, failBmpId);
    }

    public void setUrl(final String url, final String previewUrl, final int failBmpId, final ShortContentInfo contentInfo) {
        setUrl(url, previewUrl, failBmpId);
    }

    public void setUrl(final String url, final int failBmpId, final int reqWidth, final int reqHeight) {
        // The size is stored before loading starts so the fetcher can read it through getReqSize;
        // the fail resource id continues as its decimal string.
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        setUrl(url, String.valueOf(failBmpId));
    }

	@Override
    public void setUrl(final String url, final int default_res) {
        setUrl(url, null, String.valueOf(default_res));
    }

    public void setUrl(final String url, final String previewUrl, final int default_res) {
        setUrl(url, previewUrl, String.valueOf(default_res));
    }

    @Override
    public void setUrl(String url, String default_url) {
        setUrl(url, null, default_url);
    }

    public void setUrl(String url, String previewUrl, String default_url) {
        // A new load starts only when no bitmap is held, the URL is null, or it differs from the
        // current one; repeating the same URL after a successful load does nothing.
        if (bitmap == null || url == null || !url.equals(mUrl)) {
            mUrl = url;
            try {
                // The default is treated as a resource id; a string that does not parse (null or a
                // URL, for example) throws and leaves the previous default_res in place.
                default_res = Integer.parseInt(default_url);
            } catch (Exception e) {
            }

            // With an empty URL and a non-zero default, the default string itself becomes mUrl and
            // is sent to the fetcher, e.g. url "" with default "17" loads "17".
            if (TextUtils.isEmpty(mUrl) && default_res != 0) {
                mUrl = default_url;
            }

            if (TextUtils.isEmpty(mUrl)) {
                bitmap = null;
                setDefaultImage();
            } else {
                // The current drawable is cleared before the fetcher is asked to load, and this
                // view is passed as the target that receives the result.
                setImageDrawable(null);
                ImageFetcher.getInstance().loadImage(mUrl, previewUrl, this);
            }
        }
    }

    @Override
    public String getUrl(){
        return mUrl;
    }

    @Override
    public void setDefaultImageBitmap(final Bitmap bitmap){
        // The bitmap source is marked before the default is shown; if a loaded bitmap is present,
        // setDefaultImage leaves it and the default is only stored.
        mImageSource = IMAGE_SOURCE_BITMAP;
        mDefaultBitmap = bitmap;
        setDefaultImage();
    }

    public void setFavorite(boolean value) {
        isFavorite = value;
        if (mFavorite == null) {
            mFavorite = BitmapFactory.decodeResource(getResources(), R.drawable.icon_favorite);
        }
    }

    @Override
    protected void setDefaultImage() {
        // Only acts when nothing is shown; since setImageBitmap stores the default as bitmap,
        // later calls do nothing until bitmap becomes null again.
        if (bitmap == null) {
            switch (mImageSource) {
                case IMAGE_SOURCE_BITMAP:
                    setImageBitmap(mDefaultBitmap);
                    break;
                default:
                    setImageDrawable(null);
                    break;
            }
        }
    }

    protected void setEmptyBitmap() {
        L.i("Set empty image");
        // Shows or hides the loader and forces a redraw without touching bitmap.
        viewProgress.setVisibility(isNeedShowProgress() ? View.VISIBLE : View.INVISIBLE);
        invalidate();
        image.invalidate();
    }

    @Override
    protected void setImageBitmap(final Bitmap bmp) {
        bitmap = bmp;
        if (bitmap != null) {
            // A null source rect makes drawBitmap use the whole bitmap, so any earlier crop is
            // dropped when a new bitmap arrives.
            rect = null;
            viewProgress.setVisibility(View.INVISIBLE);
            L.i("Url: ", mUrl, " Bitmap size, width:", bmp.getWidth(), ", height:", bmp.getHeight());
        } else {
            // A null bitmap brings the loader back as VISIBLE (or INVISIBLE if progress is off) so
            // the placeholder area keeps its space.
            viewProgress.setVisibility(isNeedShowProgress() ? View.VISIBLE : View.INVISIBLE);
        }
        invalidate();
        image.invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Subtracting padding from both sides gives the drawable box: w 300 with left and right
        // padding 10 gives left 10, right 290.
        final int width = w - getPaddingLeft() - getPaddingRight();
        final int height = h - getPaddingTop() - getPaddingBottom();
        rectDest.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureProgress();
        measureImage(widthMeasureSpec, heightMeasureSpec);
        // The loader is measured first, then the image, and this view takes the image's measured
        // size.
        setMeasuredDimension(image.getMeasuredWidth(), image.getMeasuredHeight());
    }

    protected void measureProgress() {
        int size = (int) getContext().getResources().getDimension(R.dimen.progress_loader_size);
        // getMeasuredWidth and getMeasuredHeight hold the previous pass's values; on the first
        // pass both are 0, so with promoW set the loader gets size 0.
        if (promoW != 0 && (getMeasuredWidth() <= getMeasuredHeight())) {
            size = 0;
        }
        final int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        viewProgress.measure(sizeSpec, sizeSpec);
    }

    protected void measureImage(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (promoW != 0) {
            w = resolveSize(promoW, widthMeasureSpec);
        }
        float mRatio = ((float) getSuggestedMinimumHeight() / (float) getSuggestedMinimumWidth());
        if (promoW != 0) {
            mRatio = 0.4375f;
        }
        // Unlike the search and series views, the height passes through resolveSize, so an EXACTLY
        // height spec overrides the ratio and an AT_MOST spec caps it.
        int h = resolveSize(((int) (w * mRatio)), heightMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        image.measure(widthSpec, heightSpec);
    }

    @Override
    protected boolean isNeedShowProgress() {
        return true;
    }

    public void setDimmed(boolean isDimmed){
        // Redrawing the image child is enough to add or remove the overlay, since imageOnDraw
        // reads mDimmed each time.
        mDimmed = isDimmed;
        image.invalidate();
    }

    @Override
    protected void imageOnDraw(Canvas canvas, Typeface fontCustomRobotoCondensed) {
        if (bitmap != null) {
            // Drawing is skipped for a recycled bitmap; the overlay covers only rectDest, not the
            // padding.
            if (!bitmap.isRecycled() && rectDest != null) {
                canvas.drawBitmap(bitmap, rect, rectDest, paint);
                if (mDimmed) {
                    canvas.drawRect(rectDest, mDimmedPaint);
                }
            }
            if (isFavorite && mFavorite != null) {
                // The icon is drawn at its native size at the content area's top-left, and only
                // while a bitmap is present.
                canvas.drawBitmap(mFavorite, rectDest.left, rectDest.top, paint);
            }
        }
    }

    @Override
    public void setAsyncHelper(ImageWorker.AsyncHelper helper) {
        async = helper;
    }

    @Override
    public ImageWorker.AsyncHelper getAsyncHelper() {
        return async;
    }

    @Override
    public Point getReqSize() {
        // Both requested dimensions must be non-zero to be used; otherwise the current view size
        // is returned, which is 0 by 0 before layout.
        return reqWidth != 0 && reqHeight != 0 ? new Point(reqWidth, reqHeight) : new Point(getWidth(), getHeight());
    }
}
