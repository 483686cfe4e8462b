/*
 * Draws a screen of four selectable age buttons over a background image. Positions are drawn in a
 * 1280-wide design space, 720 high on long screens and 800 otherwise, and are scaled by screen
 * width. The constructor calls init, which sets the scale and background view and then calls the
 * initRes hook. Subclasses must create mBtns and all four buttons there, because layout, selection
 * and dispose all use them. The select methods mark exactly one button as selected.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.valvonex.child.ui.controls.SelectableImageView;
import ru.valvonex.child.utils.BitmapPool;
import ru.valvonex.child.utils.Device;

public class AgeView extends FrameLayout {
	
	protected SelectableImageView mAge_6;
	protected SelectableImageView mAge_12;
	protected SelectableImageView mAge_16;
	protected SelectableImageView mAge_any;
	
	
	protected ImageView mBg;
	protected BitmapPool mPool;
	protected int mWidth;
	protected int mHeight;
	protected static final int DISIGN_W = 1280;
	/**
	 * Static and rewritten by each init, so every instance shares the height chosen by the last
	 * view created.
	 */
	protected static int DISIGN_H = 800;
	
	protected float mBgScale;
	/**
	 * Scaled touch rectangles, set by the subclass in initRes.
	 */
	protected BtnParams mBtns;
	
	public AgeView(Context context) {
		super(context);
		init();
	}
	
	public SelectableImageView getBtn6(){
		return mAge_6;
	}
	
	public SelectableImageView getBtn12(){
		return mAge_12;
	}
	
	public SelectableImageView getBtn16(){
		return mAge_16;
	}
	
	public SelectableImageView getBtnAny(){
		return mAge_any;
	}
	
	public void selectBtn6(){
		mAge_6.setSelected(true);
		mAge_12.setSelected(false);
		mAge_16.setSelected(false);
		mAge_any.setSelected(false);
	}
	
	public void selectBtn12(){
		mAge_6.setSelected(false);
		mAge_12.setSelected(true);
		mAge_16.setSelected(false);
		mAge_any.setSelected(false);
	}
	
	public void selectBtn16(){
		mAge_6.setSelected(false);
		mAge_12.setSelected(false);
		mAge_16.setSelected(true);
		mAge_any.setSelected(false);
	}
	
	public void selectBtnAny(){
		mAge_6.setSelected(false);
		mAge_12.setSelected(false);
		mAge_16.setSelected(false);
		mAge_any.setSelected(true);
	}

	
	/**
	 * Recycles the pool's bitmaps, clears the background and buttons, then removes all children;
	 * the view is not rebuilt afterwards.
	 */
	public void dispose(){
		mPool.recycle();
		mBg.setImageBitmap(null);
		mAge_6.dispose();
		mAge_12.dispose();
		mAge_16.dispose();
		mAge_any.dispose();
		removeAllViews();
	}
	
	protected static class BtnParams{
		public Rect BTN_6;
		public Rect BTN_12;
		public Rect BTN_16;
		public Rect BTN_ANY;
		
		/**
		 * Scales each edge in place and truncates it to int, e.g. left 87 at scale 0.75 becomes
		 * 65; a second call would scale again.
		 */
		protected void applayScale(float scale){
			BTN_6.left *= scale;
			BTN_6.top *= scale;
			BTN_6.right *= scale;
			BTN_6.bottom *= scale;
			
			BTN_12.left *= scale;
			BTN_12.top *= scale;
			BTN_12.right *= scale;
			BTN_12.bottom *= scale;
			
			BTN_16.left *= scale;
			BTN_16.top *= scale;
			BTN_16.right *= scale;
			BTN_16.bottom *= scale;
			
			BTN_ANY.left *= scale;
			BTN_ANY.top *= scale;
			BTN_ANY.right *= scale;
			BTN_ANY.bottom *= scale;
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Nexus devices draw the content shifted up by 17 pixels
		if(Device.isNexus(getContext())){
			canvas.translate(0, -17);
		}else{
			canvas.translate(0, 0);
		}
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Runs at the end of init, after mPool, mBgScale and mBg exist; it does nothing here, so
	 * subclasses must fill it in.
	 */
	protected void initRes(){
	}
	
	/**
	 * One static 10x10 params object is shared by every background view; onLayout sets the real
	 * size.
	 */
	private static LayoutParams params = new LayoutParams(10,10);
	
	private void init(){
		mPool = new BitmapPool();
		DISIGN_H =  Device.isLong(getContext()) ? 720 : 800;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Width alone sets the scale, e.g. 1920 px wide gives 1.5, and heights use the same factor
		// to keep the aspect ratio.
		mBgScale = dm.widthPixels/(float)DISIGN_W;
		mBg = new ImageView(getContext());
		mBg.setLayoutParams(params);
		addView(mBg);
		initRes();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The given bounds are ignored: the background sits at 0,0 at scaled design size, e.g.
		// 1920x1080 for 1280x720 at 1.5.
		mBg.layout(0, 0, (int)(DISIGN_W*mBgScale), (int)(DISIGN_H*mBgScale));
		mAge_6.layout();
		mAge_12.layout();
		mAge_16.layout();
		mAge_any.layout();
	}
	
	/**
	 * Each button gets this view and the shared pool, so dispose can free all bitmaps; touchZone
	 * should already be scaled.
	 */
	protected SelectableImageView createSelectableImage(int id, int off, int on, Rect touchZone){
		SelectableImageView image = new SelectableImageView(getContext(),
				off, on, this, touchZone, mPool);
		image.setId(id);
		return image;		
	}
}
