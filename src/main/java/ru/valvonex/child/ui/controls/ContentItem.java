/*
 * Builds one tile of a content block from three parts: a background placeholder, a CustomImageView
 * for the video thumbnail inset by a small shadow margin, and a caption band below it. onLayout
 * places all three by hand from the width and height given. show and hide pass through to the
 * image view so a grid can drop the images of off-screen tiles. A click plays the video through
 * the PlayHelper until dispose clears it.
 */
package ru.valvonex.child.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.R;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.views.PlayHelper;
import ru.valvonex.child.utils.FontUtil;

/**
 * Ячейка-плашка большого блока: картинка+текст, в правильных пропорциях и с отступами.
 */
@SuppressLint("ViewConstructor")
public class ContentItem extends FrameLayout implements View.OnClickListener {
	/**
	 * Loaded once, when the class is first used, from the application singleton, which therefore
	 * has to exist by then.
	 */
	private static Drawable DEF_IMG = IviChildApplication.getInst().getResources().getDrawable(R.drawable.no_thumb);
	/**
	 * Shared placeholder params; onLayout sets the real bounds.
	 */
	private static final LayoutParams params = new LayoutParams(10,10);
	private Video mContent = null;
	private int mWidth;
	private int mHeight;
	private int mTextHeight;
	private CustomImageView mImg;
	private TextView mCaption;
	private PlayHelper mPlayer;
	private ImageView mImgBg;
	private int mShadowW;
	private int mShadowH;

	public ContentItem(Context context, int itemWidth, int itemHeight, Video content, PlayHelper player) {
		super(context);
		mWidth = itemWidth;
		mHeight = itemHeight;
		mContent = content;
		mPlayer = player;
		init();
		mCaption.setText(mContent.Title);
		mImg.show();
	}

	public void show() {
		if (mImg != null) {
			mImg.show();
		}
	}

	public void hide() {
		if (mImg != null) {
			mImg.hide();
		}
	}
	
	public void dispose() {
		mImgBg.setImageBitmap(null);
		if (mImg != null) {
			mImg.hide();
		}
		mContent = null;
		mPlayer = null;
		removeAllViews();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mImgBg.layout(0, 0, mWidth, mHeight-mTextHeight);
		mImg.layout();
		mCaption.layout(0, mHeight-mTextHeight, mWidth, mHeight);
	}
	
	private void init() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final DisplayMetrics metrics = getResources().getDisplayMetrics();

		// For a 400 by 300 tile this gives shadow margins of 10 and 3, a caption band of 54, an
		// image rectangle of (10, 3, 390, 243) and a thumbnail chosen for width 390.
		mShadowW = Math.max(1, mWidth/40);
		mShadowH = Math.max(1, mHeight/100);

		mTextHeight = (int)(mHeight*0.18f);
		// Dividing by scaledDensity converts pixels to the sp unit that setTextSize takes. The
		// text size is therefore the band height over 3.6 in pixels: 15 pixels for a 54-pixel
		// band.
		final float fontSize = mTextHeight/3.6f/metrics.scaledDensity;

		// ITEM IMAGE BACKGROUND
		
		mImgBg = new ImageView(getContext());
	    mImgBg.setLayoutParams(params);
		mImgBg.setImageResource(R.drawable.default_preview);
		addView(mImgBg);
		
		// ITEM IMAGE
		
		mImg = new CustomImageView(
				getContext(), 
				this,
				new Rect(mShadowW, mShadowH, mWidth - mShadowW, mHeight - mTextHeight - mShadowH), 
				mContent.getThumbByWidth(mWidth-mShadowW), 
				DEF_IMG);
		
		// ITEM CAPTION (TEXT)
		
		mCaption = (TextView)inflater.inflate(R.layout.content_caption_text, null);
		mCaption.setMaxLines(3);
		mCaption.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
		mCaption.setTextSize(fontSize);
		mCaption.setPadding(4, 0, 0, 0);
		addView(mCaption);
		
		setClickable(true);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mContent != null) {
			mPlayer.playCatalog(mContent);
		}
	}

}
