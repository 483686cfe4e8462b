/*
 * Sets up the age screen for the "any" variant: background, four button images and touch
 * rectangles in design coordinates. The long-screen rectangle set is chosen to match the 720-high
 * design used on long screens.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.graphics.Rect;

import ru.valvonex.child.R;
import ru.valvonex.child.utils.Device;

public class AnyAgeView extends AgeView {
	public AnyAgeView(Context context) {
		super(context);
	}
	
	private static class BtnParamsNoLong extends BtnParams{
		protected BtnParamsNoLong(){
			BTN_6 = new Rect(87,220,483,750);
			BTN_12 = new Rect(413,141,840,750);
			BTN_16 = new Rect(750,80,1167,750);
			BTN_ANY = new Rect(1059,490,1281,749);
		}
	}
	
	/**
	 * The same zones moved up about 80 units, e.g. BTN_6 top 220 becomes 141, to fit the 720-high
	 * design.
	 */
	private static class BtnParamsLong extends BtnParams{
		protected BtnParamsLong(){
			BTN_6 = new Rect(87,141,483,671);
			BTN_12 = new Rect(412,60,839,669);
			BTN_16 = new Rect(750,0,1167,670);
			BTN_ANY = new Rect(1058,410,1280,669);
		}
	}
	
	protected void initRes(){
		mBtns = Device.isLong(getContext()) ? new BtnParamsLong() : new BtnParamsNoLong();
		// Scaling must happen before the buttons are created, since createSelectableImage receives
		// these Rect objects as their touch zones.
		mBtns.applayScale(mBgScale);
		
		mBg.setImageBitmap(mPool.add(getResources(), R.drawable.age_any_bg, (int)(DISIGN_W*mBgScale), (int)(DISIGN_H*mBgScale)));
		
		mAge_6 = createSelectableImage(R.id.age_6_btn, R.drawable.any_6_btn_default, R.drawable.any_6_btn_down, mBtns.BTN_6);
		mAge_12 = createSelectableImage(R.id.age_12_btn, R.drawable.any_12_btn_default, R.drawable.any_12_btn_down, mBtns.BTN_12);
		mAge_16 = createSelectableImage(R.id.age_16_btn, R.drawable.any_16_btn_default, R.drawable.any_16_btn_down, mBtns.BTN_16);
		mAge_any = createSelectableImage(R.id.age_any_btn, R.drawable.any_any_btn_default, R.drawable.any_any_btn_down, mBtns.BTN_ANY);
	}
}
