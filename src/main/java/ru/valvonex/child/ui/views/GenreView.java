/*
 * Lays out a fixed genre screen, a background, title image, GenreBtnsHolder and a decoration
 * image, at positions scaled from a 1280x800 design by the screen-width ratio. The background is
 * centred vertically, and the other children's vertical positions are offset by its top.
 * onSizeChanged turns the view size into pixel rectangles stored in fields, and onLayout applies
 * them only when the layout changed.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.valvonex.child.R;
import ru.valvonex.child.utils.BitmapUtils;

public class GenreView extends ViewGroup {
    private static int DISIGN_W = 1280;
    private static int DISIGN_H = 800;
    private static int TITLE_W = 466;
    private static int TITLE_H = 77;
    private static int BTNS_Y = 183;
    private static int BTNS_W = 933;
    private static int BTNS_H = 500;
    private static int CAT_W = 165;
    private static int CAT_H = 284;
    private static int CAT_X = 1092;
    private static int CAT_Y = 445;
    
    /**
     * Shared placeholder params; onLayout sets the actual bounds, so these sizes are not used for
     * placement.
     */
    private static ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(100, 100);
    
    private ImageView mBg;
    private ImageView mTitle;
    private GenreBtnsHolder mBtns;
    private ImageView mCat;
    
    private int mBgTop;
    private int mBgBottom;
    private int mTitleTop;
    private int mTitleBottom;
    private int mTitleLeft;
    private int mTitleRight;
    private int mBtnsTop;
    private int mBtnsBottom;
    private int mBtnsLeft;
    private int mBtnsRight;
    private int mCatTop;
    private int mCatBottom;
    private int mCatLeft;
    private int mCatRight;
    private int mWidth = 0;
    private int mHeight = 0;
    private float mScale;

    public GenreView(Context context) {
        super(context);
        init();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed){
            // Bounds come from fields computed in onSizeChanged, which runs before a layout pass
            // with a new size.
            mBg.layout(0, mBgTop, (int)(mScale * DISIGN_W), mBgBottom);
            mTitle.layout(mTitleLeft, mTitleTop, mTitleRight, mTitleBottom);
            mBtns.layout(mBtnsLeft, mBtnsTop, mBtnsRight, mBtnsBottom);
            mCat.layout(mCatLeft, mCatTop, mCatRight, mCatBottom);
        }
    }
    
    public void dispose(){
        mBg.setImageBitmap(null);
        mBtns.dispose();
        mCat.setImageBitmap(null);
        removeAllViews();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes only on a real size change.
        if (w != mWidth || h != mHeight){
            mWidth = w;
            mHeight = h;
            // Centres the scaled background vertically, e.g. scale 1.5 and height 1100 give (1100
            // - 1200) / 2 = -50, so it overhangs top and bottom equally.
            mBgTop = ((int)(mHeight - mScale * DISIGN_H)) / 2;
            mBgBottom = mBgTop + (int)(mScale * DISIGN_H);
            // Centred horizontally from half of the width minus and plus the scaled button width.
            mBtnsLeft = ((int)(mWidth - mScale * BTNS_W)) / 2;
            mBtnsTop = (int)(mScale * BTNS_Y) + mBgTop;
            mBtnsRight = ((int)(mWidth + mScale * BTNS_W)) / 2;
            mBtnsBottom = mBtnsTop + (int)(mScale * BTNS_H);
            mTitleLeft = ((int)(mWidth - mScale * TITLE_W)) / 2;
            // Centres the title vertically in the band above the buttons, e.g. mBtnsTop 274 and
            // scaled height 115.5 give top 79 and bottom 194.
            mTitleTop = ((int)(mBtnsTop - mScale * TITLE_H)) / 2;
            mTitleRight = ((int)(mWidth + mScale * TITLE_W)) / 2;
            mTitleBottom = ((int)(mBtnsTop + mScale * TITLE_H)) / 2;
            // Horizontal position is not offset, as the scaled background always spans the full
            // screen width.
            mCatLeft = (int)(mScale * CAT_X);
            mCatTop = (int)(mScale * CAT_Y + mBgTop);
            mCatRight = mCatLeft + (int)(mScale * CAT_W);
            mCatBottom = mCatTop + (int)(mScale * CAT_H);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The scale is fixed from the screen width at creation.
     */
    private void init() {
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        mScale = (float)metrics.widthPixels / DISIGN_W;
        
        mBg = new ImageView(getContext());
        mBg.setLayoutParams(params);
        mBg.setImageBitmap(BitmapUtils.readRes(getResources(), R.drawable.genre_bg, (int)(mScale * DISIGN_W), (int)(mScale * DISIGN_H)));
        addView(mBg);
        
        mTitle = new ImageView(getContext());
        mTitle.setLayoutParams(params);
        mTitle.setBackgroundResource(R.drawable.genre_title);
        addView(mTitle);
        
        mBtns = new GenreBtnsHolder(getContext());
        addView(mBtns);
        
        mCat = new ImageView(getContext());
        mCat.setLayoutParams(params);
        mCat.setBackgroundResource(R.drawable.genre_cat);
        addView(mCat);
    }
}
