/*
 * Sets up and measures a series image view on top of the linear image view, with its own loader
 * layout and the general progress loader dimension. Measuring runs loader first, then image, and
 * the view takes the image child's size, whose height is always width times a ratio and ignores
 * the parent's height spec.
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

public class AsyncImageSeriaView extends AsyncImageViewLinear {
    public AsyncImageSeriaView(Context context) {
        super(context);
    }

    public AsyncImageSeriaView(Context context, AttributeSet attr) {
        super(context, attr);
        // Uses the series loader layout; a GONE loader stays in the hierarchy without taking
        // space.
        viewProgress = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.loader_image_seria, null);
        if (!isNeedShowProgress()) {
            viewProgress.setVisibility(View.GONE);
        }
        image = new Image(context);
        addView(viewProgress);
        addView(image);
        initializeDefaultValues();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Density from the default display is read through WindowManager and passed on before the
        // empty state is set.
        setInDensity(metrics.densityDpi);
        setEmptyBitmap();
        setCompressToRecommendedSize(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureProgress();
        measureImage(widthMeasureSpec, heightMeasureSpec);
        // Reading the image's measured size is only valid after measureImage has run just above.
        setMeasuredDimension(image.getMeasuredWidth(), image.getMeasuredHeight());
    }

    @Override
    protected void measureProgress() {
        final int size = (int) getContext().getResources().getDimension(R.dimen.progress_loader_size);
        final int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        // The loader gets at most progress_loader_size in each direction; the ProgressBar may
        // measure smaller.
        viewProgress.measure(sizeSpec, sizeSpec);
    }

    @Override
    protected void measureImage(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (promoW != 0) {
            w = resolveSize(promoW, widthMeasureSpec);
        }
        // Height follows the suggested minimum aspect unless promoW is non-zero, in which case
        // width resolves from promoW and height is 0.4375 of it: a width of 400 yields a height of
        // 175.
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
