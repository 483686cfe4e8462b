/*
 * Image view that keeps the width-to-height ratio set by setSizes. onMeasure takes the available
 * width, derives height from the ratio, and measures viewProgress and the image to fit.
 * onSizeChanged places the drawing rectangle rectDest the same way.
 */
package ru.valvonex.kids.view.widget.spec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.kids.view.widget.images.AsyncImageViewLinear;

public class AsyncPoster extends AsyncImageViewLinear {

    /**
     * width serves as the preferred width for resolveSize and, with height, as the aspect ratio;
     * starting at 1 avoids dividing by zero before setSizes.
     */
    protected int width = 1, height = 1;

    public AsyncPoster(Context context) {
        super(context);
    }

    public AsyncPoster(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizes(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int s = (int) getContext().getResources().getDimension(R.dimen.progress_loader_size);
        s = View.MeasureSpec.makeMeasureSpec(s, View.MeasureSpec.AT_MOST);
        viewProgress.measure(s, s);

        int w = resolveSize(width, widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        // Example: setSizes(2, 3) with 200 px of content width gives 200*3/2 = 300 px height,
        // before heightMeasureSpec can cap it.
        int h = resolveSize((int) ((float) w * height / width), heightMeasureSpec);
        setMeasuredDimension(getPaddingRight() + w + getPaddingLeft(), getPaddingTop() + h + getPaddingBottom());

        w = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        h = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        image.measure(w, h);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        w = w - getPaddingLeft() - getPaddingRight();
        h = (int) ((float) w * height / width);

        rectDest.left = getPaddingLeft();
        rectDest.top = getPaddingTop();
        rectDest.right = getPaddingLeft() + w;
        rectDest.bottom = getPaddingTop() + h;
    }
}
