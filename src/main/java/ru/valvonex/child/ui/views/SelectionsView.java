/*
 * Draws the selections menu screen: a scaled background, a title band at the top and a
 * SelectionsBtnHolder with the selection buttons below it. Positions are constants from a 1280x800
 * design multiplied by the screen-width ratio from init, and onSizeChanged turns the view height
 * into the vertical offsets onLayout uses. setBtnsListener passes one click listener to all
 * buttons, and dispose frees the background bitmap and the buttons.
 */
package ru.valvonex.child.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.child.utils.BitmapUtils;
import ru.valvonex.child.utils.FontUtil;

@SuppressLint("ViewConstructor")
public class SelectionsView extends FrameLayout {
	
	/**
	 * Design-pixel geometry: title padding and height, button block height, its left and right
	 * edges.
	 */
	private static final int DISIGN_W = 1280, DISIGN_H = 800, TEXT_H = 77, TEXT_Y = 10, BTNS_H = 600, BTNS_R = 1000, BTNS_L = 160;
	private Bitmap mBgBitmap;
	private ImageView mBg;
	private float mScale;
	private static LayoutParams params = new LayoutParams(10, 10);
	private int mWidth = 0, mHeight = 0, mBtnsTop, mBgTop, mBgBottom;
	private TextView mTitle;
	private SelectionsBtnHolder mBtns;
	
	
	public SelectionsView(Context context) {
		super(context);
		init();
	}
	
	
	public void setBtnsListener(OnClickListener l) {
		mBtns.addListener(l);
	}
	
	
	public void dispose() {
    	mBg.setImageBitmap(null);
		if(null != mBgBitmap) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		mBtns.dispose();
		this.removeAllViews();
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBg.layout(0, mBgTop, (int)(DISIGN_W *mScale), mBgBottom);
		// The title band is full width and TEXT_Y + TEXT_H scaled pixels tall.
		mTitle.layout(0, 0, mWidth, (int)(mScale*TEXT_Y + mScale*TEXT_H));
		// The buttons span design x 160..1000 and are BTNS_H scaled pixels tall.
		mBtns.layout((int)(BTNS_L*mScale), mBtnsTop, (int)(BTNS_R*mScale), mBtnsTop + (int)(BTNS_H*mScale));
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(w != mWidth || h != mHeight) {
			mWidth = w;
			mHeight = h;
			int screenH = (int)(DISIGN_H * mScale);
			mBgTop = (int)(mHeight - DISIGN_H * mScale)/2;
			mBgBottom = mBgTop + screenH;
			// Centres the button block in the space below the title band. At scale 1.5 and height
			// 1080: (1080 + 15 + 115.5 - 900) = 310.5, truncated to 310, halved to 155.
			mBtnsTop = (int)(mHeight + mScale*TEXT_Y + mScale*TEXT_H - mScale*BTNS_H)/2;
		}
	}
	
	
	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScale = (float) dm.widthPixels/DISIGN_W;
		float textSize = TEXT_H * mScale * 0.8f / dm.scaledDensity;
		
    	mBg = new ImageView(getContext());
    	mBg.setLayoutParams(params);
    	mBgBitmap = BitmapUtils.readRes(getResources(), R.drawable.selections_bg, (int)(DISIGN_W*mScale), (int)(DISIGN_H*mScale));
        mBg.setImageBitmap(mBgBitmap);
        addView(mBg);
        
		mTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.genre_title_text, null);
		mTitle.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
		mTitle.setTextSize(textSize);
		mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		// Top padding of TEXT_Y scaled pixels pushes the text down inside its band.
		mTitle.setPadding(0, (int)(TEXT_Y*mScale), 0, 0);
		mTitle.setText("Подборки");
		addView(mTitle);

    	mBtns = new SelectionsBtnHolder(getContext());
        addView(mBtns);
	}
	
	
}
