/*
 * Builds a grid of eleven image buttons, each with a caption below it, one per selection, and
 * places them by hand in rows of 4, 4 and 3. All sizes start from a 1280-pixel design width and
 * are multiplied by the ratio of screen width to it, computed once in init and passed to each
 * label. Each SelectionLabel adds its own button and caption to this group, and onLayout only
 * positions them. addListener puts one listener on every button; each button carries its own R.id,
 * so that listener can tell them apart. dispose clears the listeners, drops the button backgrounds
 * and removes all children.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Selection;
import ru.valvonex.child.utils.FontUtil;

public class SelectionsBtnHolder extends ViewGroup {
	
	private static final int DISIGN_W = 1280;
	/**
	 * Distance between neighbouring cell origins in design pixels; init scales these into mStepX
	 * and mStepY, which set both column spacing and row height.
	 */
	private static final int STEP_X = 210;
	private static final int STEP_Y = 190;
	/**
	 * Replaced in init by screenWidth / 1280 before any label is built.
	 */
	private float mScale = 1.0f;
	private SelectionLabel mGirlAny, mBoyAny, mGirl16, mGirl12, mGirl6, mBoy16, mBoy12, mBoy6, mAny16, mAny12, mAny6;
	private int mStepX = STEP_X, mStepY = STEP_Y;
	
	
	public SelectionsBtnHolder(Context context) {
		super(context);
		init();
	}
	
	
	/**
	 * Only the image buttons get the listener, not the captions; passing null clears it on all
	 * eleven.
	 */
	public void addListener(OnClickListener l) {
		mGirlAny.setOnClickListener(l);
		mBoyAny.setOnClickListener(l);
		mGirl16.setOnClickListener(l);
		mGirl12.setOnClickListener(l);
		mGirl6.setOnClickListener(l);
		mBoy16.setOnClickListener(l);
		mBoy12.setOnClickListener(l);
		mBoy6.setOnClickListener(l);
		mAny16.setOnClickListener(l);
		mAny12.setOnClickListener(l);
		mAny6.setOnClickListener(l);
	}
	
	
	/**
	 * Listeners are cleared before the children are removed.
	 */
	public void dispose() {
		this.addListener(null);
		mGirlAny.dispose();
		mBoyAny.dispose();
		mGirl16.dispose();
		mGirl12.dispose();
		mGirl6.dispose();
		mBoy16.dispose();
		mBoy12.dispose();
		mBoy6.dispose();
		mAny16.dispose();
		mAny12.dispose();
		mAny6.dispose();
		this.removeAllViews();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bounds passed in are ignored; each label gets a column origin and a row from t to b,
		// one mStepY tall. At a scale of 1.5, mStepX is 315 and mStepY is 285, so mBoy16 sits at
		// x=315 in the row 285..570.
		mGirlAny.layout(0, 			  0, mStepY);
		mBoyAny.layout (mStepX, 	  0, mStepY);
		mGirl16.layout (mStepX*2, 	  0, mStepY);
		mGirl12.layout (mStepX*3, 	  0, mStepY);
		mGirl6.layout  (0, 			  mStepY, mStepY*2);
		mBoy16.layout  (mStepX, 	  mStepY, mStepY*2);
		mBoy12.layout  (mStepX*2, 	  mStepY, mStepY*2);
		mBoy6.layout   (mStepX*3,	  mStepY, mStepY*2);
		mAny16.layout  (0, 			  mStepY*2, mStepY*3);
		mAny12.layout  (mStepX, 	  mStepY*2, mStepY*3);
		mAny6.layout   (mStepX*2,	  mStepY*2, mStepY*3);
	}
	
	
	private void init() {
		// For a 1920-pixel-wide screen this gives 1.5; the int casts below truncate, so 190 * 1.5
		// becomes 285.
		mScale = (float) getResources().getDisplayMetrics().widthPixels / DISIGN_W;
		mStepX = (int)(STEP_X * mScale);
		mStepY = (int)(STEP_Y * mScale);
		mGirlAny = new SelectionLabel(getContext(), this, R.id.sel_girl_any, R.drawable.sel_girl_any, Selection.GIRL_ANY.Title, mScale);
		mBoyAny = new SelectionLabel(getContext(), this, R.id.sel_boy_any, R.drawable.sel_boy_any, Selection.BOY_ANY.Title, mScale);
		mGirl16 = new SelectionLabel(getContext(), this, R.id.sel_girl_16, R.drawable.sel_girl_16, Selection.GIRL_16.Title, mScale);
		mGirl12 = new SelectionLabel(getContext(), this, R.id.sel_girl_12, R.drawable.sel_girl_12, Selection.GIRL_12.Title, mScale);
		mGirl6 = new SelectionLabel(getContext(), this, R.id.sel_girl_6, R.drawable.sel_girl_6, Selection.GIRL_6.Title, mScale);
		mBoy16 = new SelectionLabel(getContext(), this, R.id.sel_boy_16, R.drawable.sel_boy_16, Selection.BOY_16.Title, mScale);
		mBoy12 = new SelectionLabel(getContext(), this, R.id.sel_boy_12, R.drawable.sel_boy_12, Selection.BOY_12.Title, mScale);
		mBoy6 = new SelectionLabel(getContext(), this, R.id.sel_boy_6, R.drawable.sel_boy_6, Selection.BOY_6.Title, mScale);
		mAny16 = new SelectionLabel(getContext(), this, R.id.sel_any_16, R.drawable.sel_any_16, Selection.ANY_16.Title, mScale);
		mAny12 = new SelectionLabel(getContext(), this, R.id.sel_any_12, R.drawable.sel_any_12, Selection.ANY_12.Title, mScale);
		mAny6 = new SelectionLabel(getContext(), this, R.id.sel_any_6, R.drawable.sel_any_6, Selection.ANY_6.Title, mScale);
	}
	
	
	/**
	 * Not a view itself: it pairs an ImageButton with a caption TextView, adds both to the parent
	 * and lays them out as one cell.
	 */
	private static class SelectionLabel {
		
		/**
		 * One static params object shared by every caption; the real bounds come from layout().
		 */
		private static ViewGroup.LayoutParams txtParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		private ImageButton mImg;
		private TextView mText;
		private static int IMG_W = 193, IMG_H = 114;
		private int mImgWidth, mImgHeight;
		
		
		public SelectionLabel(Context context, ViewGroup parent, int id, int res, String caption, float scale) {
			// Image size is 193x114 design pixels, scaled; at 1.5 it is 289x171.
			mImgWidth = (int)(IMG_W * scale);
			mImgHeight = (int)(IMG_H * scale);
			ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(mImgWidth, mImgHeight);
			mImg = new ImageButton(context);
			mImg.setLayoutParams(imgParams);
			mImg.setId(id);
			mImg.setBackgroundResource(res);
			
			mText = new TextView(context);
			mText.setLayoutParams(txtParams);
			mText.setTypeface(FontUtil.getNazdakBold(context.getAssets()));
			mText.setTextColor(0xfffefefe);
			// The caption is sized to 10% of the image width in pixels, divided by scaledDensity
			// because setTextSize takes sp. Width 289 at density 2 gives 14.45 sp, about 29 px.
			mText.setTextSize(mImgWidth * 0.10f / context.getResources().getDisplayMetrics().scaledDensity);
			mText.setMaxLines(2);
			mText.setGravity(Gravity.CENTER_HORIZONTAL);
			mText.setText(caption);

			parent.addView(mImg);
			parent.addView(mText);
		}
		
		
		public void setOnClickListener(OnClickListener l) {
			mImg.setOnClickListener(l);
		}
		
		
		/**
		 * The image is placed at the top of the cell and the caption fills what is left down to b;
		 * at scale 1.0 that leaves 190 - 114 = 76 px for up to two caption lines.
		 */
		public void layout(int l, int t, int b) {
			mImg.layout(l, t, l + mImgWidth, t + mImgHeight);
			mText.layout(l, t + mImgHeight, l + mImgWidth, b);
		}
		
		
		public void dispose() {
			// Resource id 0 removes the background drawable.
			mImg.setBackgroundResource(0);
		}
		
	}
	
}
