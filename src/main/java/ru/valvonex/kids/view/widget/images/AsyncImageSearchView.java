/*
 * Sets up and measures a search-result image view, reusing the linear image view's URL loading,
 * drawing and default-image handling, and changing only the loader layout and the measuring. The
 * view's own size is copied from the image child, whose width comes from the parent's width spec
 * and whose height is that width times a ratio, so the parent's height spec is never consulted.
 */
package ru.valvonex.kids.view.widget.images;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import ru.valvonex.child.R;

public class AsyncImageSearchView extends AsyncImageViewLinear {
    public AsyncImageSearchView(Context context) {
        super(context);
    }

    public AsyncImageSearchView(Context context, AttributeSet attr) {
        super(context, attr);
        // Inflates the search-specific loader layout; when isNeedShowProgress is false the loader
        // is still added but set to GONE, so it takes no space.
        viewProgress = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.loader_image_poster, null);
        if (!isNeedShowProgress()) {
            viewProgress.setVisibility(View.GONE);
        }
        image = new Image(context);
        addView(viewProgress);
        addView(image);
        initializeDefaultValues();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The default display's density is fed to setInDensity before the empty state is drawn, so
        // the density is known before any load starts.
        wm.getDefaultDisplay().getMetrics(metrics);

        setInDensity(metrics.densityDpi);
        setEmptyBitmap();
        setCompressToRecommendedSize(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureProgress();
        measureImage(widthMeasureSpec, heightMeasureSpec);
        // The image must be measured first, because its measured width and height become this
        // view's size; padding is not added on top.
        setMeasuredDimension(image.getMeasuredWidth(), image.getMeasuredHeight());
    }

    @Override
    protected void measureProgress() {
        final int size = (int) getContext().getResources().getDimension(R.dimen.search_loader_size);
        // AT_MOST lets the progress bar be smaller than the search loader dimension but never
        // larger.
        final int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        viewProgress.measure(sizeSpec, sizeSpec);
    }

    @Override
    protected void measureImage(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (promoW != 0) {
            w = resolveSize(promoW, widthMeasureSpec);
        }
        // The ratio is suggested minimum height over width; when promoW is set, width resolves
        // from promoW and the ratio is fixed at 0.4375, so promoW 320 under an AT_MOST 400 width
        // spec gives 320 by 140.
        float mRatio = ((float) getSuggestedMinimumHeight() / (float) getSuggestedMinimumWidth());
        if (promoW != 0) {
            mRatio = 0.4375f;
        }
        int h = (int) (w * mRatio);
        int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        image.measure(widthSpec, heightSpec);
    }
}
