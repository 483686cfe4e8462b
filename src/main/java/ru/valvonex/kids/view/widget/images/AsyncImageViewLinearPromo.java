/*
 * Shows one asynchronously fetched promo bitmap stretched over the whole view, with an optional
 * dark shade, and is kept separate from the linear image view rather than extending it. setUrl
 * overloads all end in the three-string form, which either shows the default image or asks the
 * shared ImageFetcher to load into this view, and the fetched bitmap arrives through
 * setImageBitmap. onMeasure calls its private measureProgress and measureImage in turn and copies
 * the image child's size, with height derived from width only. getReqSize and the AsyncHelper
 * field are what the fetcher reads and writes while loading.
 */
package ru.valvonex.kids.view.widget.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public class AsyncImageViewLinearPromo extends BaseAsyncImageView {
    private ImageWorker.AsyncHelper async;

    private int reqWidth = 0;
    private int reqHeight = 0;

    protected Rect rectDest = new Rect();
    protected Paint paint = new Paint();

    /**
     * Non-zero promoW is used as the preferred width and fixes the height at 0.4375 of the width.
     */
    public int promoW = 0;
    /**
     * When true, a translucent black layer is drawn after the bitmap.
     */
    public boolean isShadow = false;

    public AsyncImageViewLinearPromo(Context context, AttributeSet attr) {
        super(context, attr);

        // Uses the promo loader layout; the loader is added before the Image child, so the image
        // is drawn over it.
        viewProgress = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.loader_image_promo, null);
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

        // Display density is passed to setInDensity before setEmptyBitmap shows the loader.
        setInDensity(metrics.densityDpi);
        setEmptyBitmap();
        setCompressToRecommendedSize(false);
    }

    public AsyncImageViewLinearPromo(Context context) {
        super(context, null);
    }

    public void setUrl(final String url, final int failBmpId, final ShortContentInfo contentInfo) {
        setUrl(url, failBmpId);
    }

    public void setUrl(final String url, final String previewUrl, final int failBmpId, final ShortContentInfo contentInfo) {
        setUrl(url, previewUrl, failBmpId);
    }

    public void setUrl(final String url, final int failBmpId, final int reqWidth, final int reqHeight) {
        // The decode size is stored first so getReqSize returns it when the fetcher asks; the fail
        // id is forwarded as a string.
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
        // A reload happens only without a current bitmap, with a null URL, or with a different
        // URL, so the same URL twice loads once.
        if (bitmap == null || url == null || !url.equals(mUrl)) {
            mUrl = url;
            try {
                // A default string that is not an integer keeps the old default_res because the
                // NumberFormatException is swallowed.
                default_res = Integer.parseInt(default_url);
            } catch (Exception e) {
            }

            // An empty URL with a non-zero default makes the default's text the URL sent to the
            // fetcher.
            if (TextUtils.isEmpty(mUrl) && default_res != 0) {
                mUrl = default_url;
            }

            if (TextUtils.isEmpty(mUrl)) {
                bitmap = null;
                setDefaultImage();
            } else {
                setImageDrawable(null);
                // This view is the load target; the result comes back through setImageBitmap.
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
        // Stores the default bitmap and shows it only if no bitmap is currently held.
        mImageSource = IMAGE_SOURCE_BITMAP;
        mDefaultBitmap = bitmap;
        setDefaultImage();
    }

    @Override
    protected void setDefaultImage() {
        // Nothing happens while a bitmap is held; with a bitmap source the default is stored as
        // bitmap itself.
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
        // The loader's visibility is reset without changing bitmap.
        viewProgress.setVisibility(isNeedShowProgress() ? View.VISIBLE : View.INVISIBLE);
        invalidate();
        image.invalidate();
    }

    @Override
    protected void setImageBitmap(final Bitmap bmp) {
        bitmap = bmp;
        if (bitmap != null) {
            // Resetting rect to null makes the whole new bitmap the drawing source.
            rect = null;
            viewProgress.setVisibility(View.INVISIBLE);
            L.i("Url: ", mUrl, " Bitmap size, width:", bmp.getWidth(), ", height:", bmp.getHeight());
        } else {
            // With no bitmap the loader returns, INVISIBLE rather than GONE, so it keeps its space
            // if progress is off.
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
        // Unlike the linear view, the destination covers the whole view and ignores padding.
        rectDest.set(0, 0, w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureProgress();
        measureImage(widthMeasureSpec, heightMeasureSpec);
        // The image's measured size is only ready after measureImage, so the order of these calls
        // matters.
        setMeasuredDimension(image.getMeasuredWidth(), image.getMeasuredHeight());
    }

    private void measureProgress() {
        int size = (int) getContext().getResources().getDimension(R.dimen.progress_loader_promo_size);
        // With promoW set, measured sizes from the last pass decide this; on the first pass both
        // are 0, so the loader is collapsed to 0.
        if (promoW != 0 && (getMeasuredWidth() <= getMeasuredHeight())) {
            size = 0;
        }
        final int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        viewProgress.measure(sizeSpec, sizeSpec);
    }

    private void measureImage(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (promoW != 0) {
            w = resolveSize(promoW, widthMeasureSpec);
        }
        float mRatio = ((float) getSuggestedMinimumHeight() / (float) getSuggestedMinimumWidth());
        if (promoW != 0) {
            mRatio = 0.4375f;
        }
        // The height spec is ignored here, e.g. promoW 360 under an EXACTLY 360 width gives height
        // 157.
        int h = (int) (w * mRatio);
        int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        image.measure(widthSpec, heightSpec);
    }

    @Override
    protected boolean isNeedShowProgress() {
        return true;
    }

    @Override
    protected void imageOnDraw(Canvas canvas, Typeface fontCustomRobotoCondensed) {
        // Nothing is drawn for a null or recycled bitmap, so the shade also depends on a bitmap
        // being present.
        if (bitmap != null && !bitmap.isRecycled() && rectDest != null) {
            canvas.drawBitmap(bitmap, rect, rectDest, paint);
            if (isShadow) {
                // drawARGB fills the whole clip with black at alpha 120 of 255, not only rectDest.
                canvas.drawARGB(120, 0, 0, 0);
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
        // The stored request size wins only when both parts are non-zero; otherwise the fetcher
        // gets the current view size.
        return reqWidth != 0 && reqHeight != 0 ? new Point(reqWidth, reqHeight) : new Point(getWidth(), getHeight());
    }
}
